package com.valvodex.generic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Device and theme facts.
 */
public class GenAppUtils
{
    public static boolean getIsDarkTheme (Context context)
    {
        return (context.getResources ().getConfiguration ().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A tablet is a device whose smallest width is 600dp or more.
     */
    public static boolean isDeviceTablet ()
    {
        return GenericApplication.getAppContext ().getResources ().getConfiguration ().smallestScreenWidthDp >= 600;
    }

    public static boolean isDevicePhone ()
    {
        return !isDeviceTablet ();
    }

    public static DisplayMetrics getDisplayMetrics ()
    {
        return GenericApplication.getAppContext ().getResources ().getDisplayMetrics ();
    }

    /**
     * Adds a row of the library's and the settings' lists: an icon (none when null), a name and a
     * description. The row's switch stays hidden until the caller shows it.
     */
    public static View addListRow (LinearLayout list, Bitmap icon, String name, String description)
    {
        View row = LayoutInflater.from (list.getContext ()).inflate (R.layout.gen_list_row, list, false);
        ImageView iconView = row.findViewById (R.id.gen_row_icon);
        iconView.setImageBitmap (icon);
        iconView.setVisibility (icon == null ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById (R.id.gen_row_name)).setText (name);
        ((TextView) row.findViewById (R.id.gen_row_description)).setText (description);
        list.addView (row);
        return row;
    }
}
