package com.valvodex.generic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Base application of the puzzle apps: it opens the volume store, seeds the built-in volumes and
 * tells the generic screens which concrete activities to start.
 */
public abstract class GenericApplication extends Application
{
    /** Preference set once the first start's actions have run. */
    public static final String FIRST_RUN_DONE = "Gen-FirstRunDone";

    private static GenericApplication appContext;

    /** Generic class name to the concrete class that the app registers for it. */
    protected final HashMap<String, Class<?>> concreteClasses = new HashMap<String, Class<?>> ();
    protected int builtinVolumesCount = 0;

    public static GenericApplication getAppContext ()
    {
        return appContext;
    }

    public static Class<?> getConcreteClass (Class<?> genericClass)
    {
        return appContext.concreteClasses.get (genericClass.getName ());
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        appContext = this;
        appInitialize ();
    }

    protected void appInitialize ()
    {
        GenVolumesManager.open (this);
        try
        {
            builtinVolumes ();
        }
        catch (Exception e)
        {
            Log.i ("built-in volumes failed: %s", e);
        }
        GenSettingsActivity.applyDarkMode ();
    }

    public abstract float calculatePuzzleProgress (String pszData, String pszProgress);

    public abstract Bitmap[] generatePuzzleThumbnails (String pszData, String pszProgress);

    protected abstract void builtinVolumes () throws ParserConfigurationException, IOException, SAXException, XPathExpressionException;

    /**
     * Stores the list's order as the volumes' order.
     */
    protected void orderBuiltinVolumes (ArrayList<GenVolumesManager.Volume> volumes)
    {
        for (int i = 0; i < volumes.size (); i++)
        {
            volumes.get (i).setOrder (i);
            GenVolumesManager.getSharedManager ().getFamily ().updateVolume (volumes.get (i));
        }
    }

    protected void firstTimeActions (final Activity activity)
    {
        getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit ().putBoolean (FIRST_RUN_DONE, true).apply ();
    }
}
