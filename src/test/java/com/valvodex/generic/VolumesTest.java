/*
 * Robolectric tests of the built-in volumes as the application stores them at start. They check
 * their order and contents, what a later start keeps or refills, what a volume file that fails to
 * parse and the purchase catalog do to a volume, and how the library screen lists and opens
 * volumes, puzzles and settings.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvodex.picapix.PapPuzzleActivity;
import com.valvodex.picapix.PapSettingsActivity;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumesTest {
    /**
     * Built-in volume ids in the order the first start gives them, so IDS[i] is expected to have
     * order i.
     */
    static final String[] IDS = { "com.valvodex.picapix.vol.1020", "com.valvodex.picapix.vol.1040",
            "com.valvodex.picapix.vol.1060", "com.valvodex.picapix.vol.1", "com.valvodex.picapix.vol.2" };
    static final String SOLVED = "<save solved=\"1\"/>";

    private final GenericApplication app = (GenericApplication) RuntimeEnvironment.getApplication();

    /**
     * Reads the volume afresh from the shared manager's family each time, so a test sees what is
     * stored rather than an object it changed.
     */
    private static GenVolumesManager.Volume volume(int i) {
        return GenVolumesManager.getSharedManager().getFamily().getVolumeWithId(IDS[i]);
    }

    private static void store(GenVolumesManager.Volume volume) {
        // Progress is recalculated before storing, so that it matches the saves just changed.
        volume.calculateProgress();
        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
    }

    @Test
    public void theFirstStartStoresTheFiveBuiltInVolumesInOrder() {
        assertEquals(5, GenVolumesManager.getSharedManager().getFamily().getVolumes().size());
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(i, volume(i).getOrder());
            assertTrue(volume(i).getIsPurchased());
            assertTrue(volume(i).getPuzzlesCount() >= 2);
        }
        assertEquals("Intro Pack\n1", volume(0).getName());
        assertEquals("B&W Starters\n1", volume(3).getName());
    }

    @Test
    public void aLaterStartKeepsTheVolumesAndRefillsOnlyEmptyOnesAndThoseOrderedByTheirNumber() {
        // Three cases for one later start: a volume with a solved puzzle, one whose order was set
        // to the number in its id, and one emptied of puzzles.
        GenVolumesManager.Volume color = volume(4), intro = volume(0), blackAndWhite = volume(3);
        color.getPuzzleAtIndex(0).setSave(SOLVED);
        store(color);
        intro.getPuzzleAtIndex(0).setSave(SOLVED);
        intro.setOrder(1020);
        store(intro);
        blackAndWhite.getPuzzles().clear();
        store(blackAndWhite);

        // Runs the start-up path again on the same store, as a later launch would.
        app.appInitialize();
        assertEquals(SOLVED, volume(4).getPuzzleAtIndex(0).getSave());
        // One solved puzzle of three gives a third, so the colour volume kept both its save and
        // its progress.
        assertEquals(1f / 3, volume(4).getProgress(), 1e-6f);
        // The volume ordered by its number is refilled: its solved save is back to unsolved, and
        // its order is back to its place in the list.
        assertEquals("<save solved=\"0\"/>", volume(0).getPuzzleAtIndex(0).getSave());
        assertEquals(0, volume(0).getOrder());
        assertEquals(3, volume(3).getPuzzlesCount());
    }

    @Test
    public void aVolumeFileThatIsNotXmlLeavesTheVolumeEmpty() {
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume("com.valvodex.picapix.vol.9");
        // The lambda defers the call so that assertThrows can catch the SAXException the parser
        // raises on text that is not XML.
        assertThrows(SAXException.class, () -> GenInAppPurchaseManager.volumeParser(new ByteArrayInputStream("not xml".getBytes()), volume));
        assertEquals(0, volume.getPuzzlesCount());
    }

    @Test
    public void theCatalogMarksPurchasedWhatTheStoreSaysIsBought() {
        GenVolumesManager.Volume volume = GenVolumesManager.getSharedManager().newVolume("com.valvodex.picapix.vol.9");
        GenVolumesManager.getSharedManager().getFamily().updateVolume(volume);
        GenInAppPurchaseManager manager = GenInAppPurchaseManager.getSharedManager();
        manager.synchronizeCatalog();
        assertFalse(volume.getIsPurchased());
        // A store that reports every product as bought. The finally block puts the default store
        // back even if synchronizing throws.
        manager.store = new GenBillingStore() {
            @Override
            public boolean isPurchased(String productId) {
                return true;
            }
        };
        try {
            manager.synchronizeCatalog();
        } finally {
            manager.store = new GenBillingStore();
        }
        assertTrue(volume.getIsPurchased());
    }

    @Test
    public void theLibraryListsVolumesThenPuzzlesAndOpensThemAndTheSettings() {
        GenLibraryActivity library = Robolectric.setupActivity(GenLibraryActivity.class);
        SharedPreferences preferences = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // The library's first start is expected to set these defaults. The true passed as a
        // fallback shows that the precision cursor was stored as off, not just left absent.
        assertTrue(PapSettingsActivity.getMarkBlankCells());
        assertFalse(preferences.getBoolean("Settings-PrecisionCursor", true));

        LinearLayout list = library.findViewById(R.id.gen_list);
        assertEquals(5, list.getChildCount());
        assertEquals("Color Starters\n1", ((TextView) list.getChildAt(4).findViewById(R.id.gen_row_name)).getText().toString());
        list.getChildAt(4).performClick();
        // After the click the list shows the chosen volume's row followed by its three puzzles, so
        // child 2 is the puzzle at index 1.
        assertEquals(1 + 3, list.getChildCount());
        list.getChildAt(2).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(PapPuzzleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(IDS[4], intent.getStringExtra(GenPuzzleActivity.EXTRA_VOLUME_ID));
        assertEquals(1, intent.getIntExtra(GenPuzzleActivity.EXTRA_PUZZLE_INDEX, -1));

        library.onOptionsItemSelected(shadowOf(library).getOptionsMenu().getItem(0));
        assertEquals(PapSettingsActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        // the first start's defaults are set once
        preferences.edit().putBoolean(PapSettingsActivity.MARK_BLANK_CELLS, false).commit();
        // Opening the library again must leave the false written above in place.
        Robolectric.setupActivity(GenLibraryActivity.class);
        assertFalse(PapSettingsActivity.getMarkBlankCells());
    }
}
