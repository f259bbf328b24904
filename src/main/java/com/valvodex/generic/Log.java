package com.valvodex.generic;

import java.util.Locale;

/**
 * The library's log, with printf-style messages.
 */
public class Log
{
    private static final String TAG = "Generic";

    public static void i (String format, Object... args)
    {
        android.util.Log.i (TAG, String.format (Locale.US, format, args));
    }
}
