package com.valvodex.generic;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colours and sizes shared by the screens.
 */
public class GenGraphicUtils
{
    /**
     * The longer side of a puzzle's large thumbnail, in dp; the small one has 44.
     */
    public static int getPuzzleLargeThumbnailSize ()
    {
        return 160;
    }

    /**
     * A colour resource, in the context's theme (day or night).
     */
    public static int colorRes (Context context, int id)
    {
        return ContextCompat.getColor (context, id);
    }
}
