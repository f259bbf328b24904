/*
 * Robolectric tests of the settings screen's list. Tapping a setting's row flips and stores it, a
 * tablet leaves out one row, the dark-mode row changes the next screen's theme, and the backup and
 * restore rows bring back earlier volume progress or report that no backup exists.
 */
package com.valvodex.picapix;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenVolumesManager;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LinearLayout list;

    /**
     * Also keeps the opened screen's list, which name and switchDarkMode use.
     */
    private PapSettingsActivity open() {
        PapSettingsActivity activity = Robolectric.setupActivity(PapSettingsActivity.class);
        list = activity.findViewById(R.id.gen_list);
        return activity;
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.gen_row_name)).getText().toString();
    }

    /** Taps the dark-mode switch. AppCompat would recreate every screen that Robolectric kept from
     *  the tests so far, which it can't do: it is told of none, so only the next screen changes. */
    private void switchDarkMode() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Row 9 is the dark-mode row on a phone; a tablet's list has it at row 8.
        list.getChildAt(9).performClick();
    }

    @Test
    public void aTapOnASettingFlipsItsSwitchAndStoresIt() {
        open();
        assertEquals(9 + 3, list.getChildCount());
        assertEquals("Mark blank cells", name(2));
        assertEquals("Show tablet volumes", name(8));
        CompoundButton button = list.getChildAt(2).findViewById(R.id.gen_row_switch);
        // Mark blank cells starts off here, so the first tap turns it on and the second turns it
        // off again; the switch follows the stored value.
        list.getChildAt(2).performClick();
        assertTrue(button.isChecked());
        assertTrue(PapSettingsActivity.getMarkBlankCells());
        list.getChildAt(2).performClick();
        assertFalse(PapSettingsActivity.getMarkBlankCells());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletListsNoTabletVolumesSetting() {
        open();
        // The list has one row fewer than on a phone because the tablet-volumes row is gone, so
        // the rows after it move up by one.
        assertEquals(8 + 3, list.getChildCount());
        assertEquals("Dark mode", name(8));
    }

    @Test
    public void darkModeDarkensTheNextScreen() throws Exception {
        assertFalse(GenAppUtils.getIsDarkTheme(open()));
        switchDarkMode();
        // Each screen is opened anew, so it picks up the theme the switch set.
        assertTrue(GenAppUtils.getIsDarkTheme(open()));
        switchDarkMode();
        assertFalse(GenAppUtils.getIsDarkTheme(open()));
    }

    @Test
    public void restoreBringsBackTheBackupAndSaysWhenThereIsNone() {
        open();
        // Row 11 restores and row 10 backs up; restoring before any backup only shows a toast.
        list.getChildAt(11).performClick();
        assertEquals("There is no backup to restore", ShadowToast.getTextOfLatestToast());

        list.getChildAt(10).performClick();
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().getFamily().getVolumes().get(0);
        volume.getPuzzleAtIndex(0).setSave("<save solved=\"1\"/>");
        volume.calculateProgress();
        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
        // Row 0's setting is changed after the backup as well, before the restore.
        list.getChildAt(0).performClick();

        list.getChildAt(11).performClick();
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        // The backup was taken before the puzzle was solved, so restoring brings the volume's
        // progress back to 0. The volume is looked up again by id to read what is stored now.
        assertEquals(0f, GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(volume.getVolumeId()).getProgress(), 0f);
        assertFalse(PapSettingsActivity.getShowErrors());
    }
}
