/*
 * Builds the entries of the game's settings screen and provides static readers for the game's
 * boolean preferences. loadSettings fills the caller's list with one SettingsObject per option.
 * Each entry carries an id, a localized name and description, and its current value from a getter.
 * The base class's dark mode and backup items are added after them. The static getters read a
 * private shared preferences file by key, each with its own default, so other game code can query
 * an option without this screen open.
 */
package com.valvodex.picapix;

import android.content.Context;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenSettingsActivity;
import com.valvodex.generic.GenericApplication;

import java.util.ArrayList;

public class PapSettingsActivity   extends GenSettingsActivity
{
	/**
	 * SHOW_COORDINATES, SHOW_BLOCK_COUNTER, USE_BOTTOM_ALTERNATEBAR, CHECK_OFF_HINTS and
	 * MARK_BLANK_CELLS each serve as both a setting id in loadSettings and the preference key in
	 * the matching static getter below, so changing one of these strings changes both uses.
	 */
	public static final String SHOW_COORDINATES = "Settings-ShowCoordinates";
    public static final String SHOW_BLOCK_COUNTER = "Settings-ShowBlockCounter";
	public static final String USE_BOTTOM_ALTERNATEBAR = "Settings-UseBottomAlternateBar";
    public static final String PIN_ALTERNATE_BAR = "Settings-PinAlternateBar";
    public static final String CHECK_OFF_HINTS = "Settings-CheckOffHints";
    public static final String MARK_BLANK_CELLS = "Settings-MarkBlankCells";
	
	/**
	 * Entries are appended after anything lstSettings already holds, in the order of the add calls
	 * below. Ids written as literals here, such as the errors, precision cursor, time and
	 * tablet-volume ones, get their values from inherited getters rather than from the statics in
	 * this class.
	 */
	@Override
	protected void loadSettings (ArrayList<SettingsObject> lstSettings)
	{
		SettingsObject setting = new SettingsObject();
        setting.id = "Settings-ShowErrors";
        setting.name = getString(R.string.PapSettingNameCheckRowsColumns);
        setting.description = getString(R.string.PapSettingDescriptionCheckRowsColumns);
        setting.value = getShowErrors();

		lstSettings.add(setting);

		setting = new SettingsObject();
        setting.id = CHECK_OFF_HINTS;
        setting.name = getString(R.string.PapSettingNameCheckOffHints);
        setting.description = getString(R.string.PapSettingDescriptionCheckCheckOffHints);
        setting.value = getCheckOffHints();

		lstSettings.add(setting);
		
		setting = new SettingsObject();
        setting.id = MARK_BLANK_CELLS;
        setting.name = getString(R.string.PapSettingNameMarkBlankCells);
        setting.description = getString(R.string.PapSettingDescriptionMarkBlankCells);
        setting.value = getMarkBlankCells();

		lstSettings.add(setting);
		
		setting = new SettingsObject();
        setting.id = SHOW_BLOCK_COUNTER;
        setting.name = getString(R.string.AllSettingsNameShowBlockCounter);
        setting.description = getString(R.string.AllSettingsDescriptionShowBlockCounter);
        setting.value = getShowBlockCounter();

		lstSettings.add(setting);
		
		setting = new SettingsObject();
		setting.id = USE_BOTTOM_ALTERNATEBAR;
		setting.name = getString(R.string.AllSettingsNameAlternateBar);
		setting.description = getString(R.string.AllSettingsDescriptionAlternateBar);
		setting.value = getUseBottomAlternateBar();

		lstSettings.add(setting);

		setting = new SettingsObject ();
		setting.id = SHOW_COORDINATES;
		setting.name = getString (R.string.AllSettingsNameShowCoordinates);
		setting.description = getString (R.string.AllSettingsDescriptionShowCoordinates);
		setting.value = getShowCoordinates ();

		lstSettings.add(setting);

		setting = new SettingsObject ();
	    setting.id = "Settings-PrecisionCursor";
	    setting.name = getString(R.string.AllSettingsNameUsePrecisionCursor);
	    setting.description = getString(R.string.AllSettingsDescriptionUsePrecisionCursor);
	    setting.value = getShowPrecisionCursor();

		lstSettings.add(setting);

		setting = new SettingsObject ();
		setting.id = "Settings-ShowTime";
		setting.name = getString (R.string.AllSettingsNameShowTime);
		setting.description = getString (R.string.AllSettingsDescriptionShowTime);
		setting.value = getShowTime ();

		lstSettings.add(setting);

		// The tablet-only volumes option is added only when the device counts as a phone; on other
		// devices the entry is left out entirely rather than shown disabled.
		if (GenAppUtils.isDevicePhone())
		{
			setting = new SettingsObject();
			setting.id = "Settings-ShowTabletOnlyVolumes";
			setting.name = getString(R.string.AllSettingsNameShowTabletVolumes);
			setting.description = getString(R.string.AllSettingsDescriptionShowTabletVolumes);
			setting.value = getShowTabletVolumes();

			lstSettings.add(setting);
		}

		// The inherited dark mode and backup/restore items are appended after every game entry, so
		// they come last among what this method adds.
		addSupportedDarkmodeItem(lstSettings);
		addSupportedBackupAndRestoreItems(lstSettings);
	}
	
	static public boolean getShowCoordinates()
	{
		return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(SHOW_COORDINATES, true);
	}
    
    static public boolean getShowBlockCounter()
    {
        return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(SHOW_BLOCK_COUNTER, true);
    }

	static public boolean getUseBottomAlternateBar()
	{
		// With no stored value this returns whether the device is a phone, so the default is true
		// on phones and false elsewhere.
		return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(USE_BOTTOM_ALTERNATEBAR, GenAppUtils.isDevicePhone());
	}

    static public boolean getCheckOffHints()
    {
        return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(CHECK_OFF_HINTS, true);
    }

	static public boolean getMarkBlankCells()
	{
		// Unlike the other getters this defaults to false, but firstTimeActions in the application
		// stores true under this key, so the false default applies only until that has run.
		return GenericApplication.getAppContext ().getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(MARK_BLANK_CELLS, false);
	}
}
