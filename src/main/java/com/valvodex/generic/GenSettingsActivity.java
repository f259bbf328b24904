/*
 * Builds the settings list from the entries a subclass adds in loadSettings, each row getting a
 * switch only when its value is not null. A tap on a switch row flips the boolean and commits it,
 * applying dark mode at once when that is the setting changed. A tap on the backup or restore row
 * copies the SQLite volume store and the preference map to or from a folder in the app's external
 * files directory. Static getters read the same preferences through the application context, so
 * other screens can ask without an activity.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen: a row for each setting that the app's loadSettings gives, with its name, its
 * description and a switch. A tap flips the switch and stores it in the "Cocos2dxPrefsFile"
 * preferences under the setting's id; a setting without a value is an action (backup, restore).
 */
public abstract class GenSettingsActivity extends AppCompatActivity
{
    public static final String DARK_MODE = "Settings-DarkMode";
    public static final String BACKUP = "Settings-Backup";
    public static final String RESTORE = "Settings-Restore";
    /**
     * Name, inside the backup folder, of the serialized preference map; the store's copy keeps its
     * own database name.
     */
    private static final String PREFERENCES_BACKUP = "preferences.bin";

    public static class SettingsObject
    {
        public String id;
        public String name;
        public String description;
        /**
         * Null marks an action row: it gets no switch, and a tap is dispatched by id instead of
         * flipping a value.
         */
        public Boolean value;
    }

    /**
     * Subclasses append their rows in display order, for instance through the addSupported helpers
     * below.
     */
    protected abstract void loadSettings (ArrayList<SettingsObject> lstSettings);

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.gen_activity_list);
        LinearLayout list = findViewById (R.id.gen_list);
        ArrayList<SettingsObject> lstSettings = new ArrayList<SettingsObject> ();
        loadSettings (lstSettings);
        for (final SettingsObject setting : lstSettings)
        {
            View row = GenAppUtils.addListRow (list, null, setting.name, setting.description);
            final CompoundButton button = row.findViewById (R.id.gen_row_switch);
            button.setVisibility (setting.value == null ? View.GONE : View.VISIBLE);
            // A null value leaves the switch unchecked, though it is hidden in that case anyway.
            button.setChecked (setting.value != null && setting.value);
            // The whole row takes the tap, so the switch changes only through onSettingClicked.
            row.setOnClickListener (view -> onSettingClicked (setting, button));
        }
    }

    private void onSettingClicked (SettingsObject setting, CompoundButton button)
    {
        if (BACKUP.equals (setting.id))
        {
            backup ();
        }
        else if (RESTORE.equals (setting.id))
        {
            restore ();
        }
        else
        {
            // The object's value is flipped first, so the switch and the stored boolean both take
            // the new state.
            setting.value = !setting.value;
            button.setChecked (setting.value);
            // commit writes synchronously, so the new value is stored before applyDarkMode reads
            // it back.
            preferences ().edit ().putBoolean (setting.id, setting.value).commit ();
            if (DARK_MODE.equals (setting.id))
            {
                applyDarkMode ();
            }
        }
    }

    private static SharedPreferences preferences ()
    {
        // Uses the application context, so the static getters work without an activity.
        return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    static public boolean getShowErrors ()
    {
        // Each getter's default is what a fresh install sees: off for errors, tablet-only volumes
        // and dark mode, on for the precision cursor and the time.
        return preferences ().getBoolean ("Settings-ShowErrors", false);
    }

    static public boolean getShowPrecisionCursor ()
    {
        return preferences ().getBoolean ("Settings-PrecisionCursor", true);
    }

    static public boolean getShowTime ()
    {
        return preferences ().getBoolean ("Settings-ShowTime", true);
    }

    static public boolean getShowTabletVolumes ()
    {
        return preferences ().getBoolean ("Settings-ShowTabletOnlyVolumes", false);
    }

    static public boolean getDarkMode ()
    {
        return preferences ().getBoolean (DARK_MODE, false);
    }

    static void applyDarkMode ()
    {
        // Sets the process-wide AppCompat night mode from the stored flag, which AppCompat then
        // applies to its activities.
        AppCompatDelegate.setDefaultNightMode (getDarkMode () ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void addSetting (ArrayList<SettingsObject> lstSettings, String id, int name, int description, Boolean value)
    {
        SettingsObject setting = new SettingsObject ();
        setting.id = id;
        // Both strings are resolved now, from this activity's resources.
        setting.name = getString (name);
        setting.description = getString (description);
        setting.value = value;
        lstSettings.add (setting);
    }

    protected void addSupportedDarkmodeItem (ArrayList<SettingsObject> lstSettings)
    {
        // The switch starts at the stored dark-mode value.
        addSetting (lstSettings, DARK_MODE, R.string.GenSettingsNameDarkMode, R.string.GenSettingsDescriptionDarkMode, getDarkMode ());
    }

    protected void addSupportedBackupAndRestoreItems (ArrayList<SettingsObject> lstSettings)
    {
        // Passing null makes both of these action rows, without a switch.
        addSetting (lstSettings, BACKUP, R.string.GenSettingsNameBackup, R.string.GenSettingsDescriptionBackup, null);
        addSetting (lstSettings, RESTORE, R.string.GenSettingsNameRestore, R.string.GenSettingsDescriptionRestore, null);
    }

    private File backupFolder ()
    {
        // App-specific external storage; the folder may not exist until a backup creates it.
        return new File (getExternalFilesDir (null), "backup");
    }

    /**
     * Copies the volume store and the preferences into the backup folder. The store is closed
     * first, so that its file holds everything; it opens again when next used.
     */
    private void backup ()
    {
        File folder = backupFolder ();
        try
        {
            // Succeeds without change when the folder already exists.
            Files.createDirectories (folder.toPath ());
            GenVolumesManager.getSharedManager ().close ();
            // REPLACE_EXISTING overwrites the previous backup instead of failing on it.
            Files.copy (getDatabasePath (GenVolumesManager.DATABASE_NAME).toPath (), new File (folder, GenVolumesManager.DATABASE_NAME).toPath (), StandardCopyOption.REPLACE_EXISTING);
            try (ObjectOutputStream out = new ObjectOutputStream (new FileOutputStream (new File (folder, PREFERENCES_BACKUP))))
            {
                // The map from getAll is copied into a HashMap, which is serializable, and written
                // as one object; the try block closes the stream.
                out.writeObject (new HashMap<String, Object> (preferences ().getAll ()));
            }
            Toast.makeText (this, R.string.GenBackupDone, Toast.LENGTH_SHORT).show ();
        }
        catch (IOException e)
        {
            // Any I/O failure, in the copy or in writing the map, ends here with only the failure
            // toast; files written before it stay in the folder.
            Log.i ("backup failed: %s", e);
            Toast.makeText (this, R.string.GenBackupRestoreFailed, Toast.LENGTH_SHORT).show ();
        }
    }

    /**
     * Copies the backup back, reloads the volumes and shows the restored settings.
     */
    @SuppressWarnings ("unchecked")
    private void restore ()
    {
        File folder = backupFolder ();
        File database = new File (folder, GenVolumesManager.DATABASE_NAME);
        // Only the database copy is checked here; a missing preferences file fails when it is
        // opened below and takes the failure path.
        if (!database.exists ())
        {
            Toast.makeText (this, R.string.GenRestoreNoBackup, Toast.LENGTH_SHORT).show ();
            return;
        }
        // The preferences file is opened before anything is closed or overwritten, so a missing
        // one leaves the store and the preferences untouched.
        try (ObjectInputStream in = new ObjectInputStream (new FileInputStream (new File (folder, PREFERENCES_BACKUP))))
        {
            // The store must be closed before its file is replaced underneath it.
            GenVolumesManager.getSharedManager ().close ();
            Files.copy (database.toPath (), getDatabasePath (GenVolumesManager.DATABASE_NAME).toPath (), StandardCopyOption.REPLACE_EXISTING);
            // Clearing first drops keys that were set after the backup was taken.
            SharedPreferences.Editor editor = preferences ().edit ().clear ();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) in.readObject ()).entrySet ())
            {
                // Every entry is written back through putBoolean, with its value cast to Boolean.
                editor.putBoolean (entry.getKey (), (Boolean) entry.getValue ());
            }
            editor.commit ();
            // Makes a new shared manager, which reads the restored file into new Volume objects;
            // the library looks its chosen volume up again by id for this reason.
            GenVolumesManager.open (this);
            Toast.makeText (this, R.string.GenRestoreDone, Toast.LENGTH_SHORT).show ();
            // Rebuilds this screen so the switches show the restored values.
            recreate ();
        }
        catch (IOException | ClassNotFoundException e)
        {
            Log.i ("restore failed: %s", e);
            Toast.makeText (this, R.string.GenBackupRestoreFailed, Toast.LENGTH_SHORT).show ();
        }
    }
}
