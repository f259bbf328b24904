/*
 * Drives the picture puzzle screen as a user would: a puzzle is opened from the library, cells are
 * tapped, and menu items or colour buttons are clicked. After each step the engine's thread and
 * then the main thread are run until idle. The checks cover solving a puzzle and storing its
 * progress, the colour bar and its selection, the marks dialog, the freeze and rulers states,
 * black-and-white puzzles, tablets, and the bar taking the action bar's place.
 */
package com.valvodex.picapix;

import android.app.AlertDialog;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valvodex.generic.GenLibraryActivity;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenVolumesManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {
    /**
     * Set by open and used by every other helper, so open must run first in each test.
     */
    private ActivityController<PapPuzzleActivity> controller;
    private PapPuzzleActivity activity;
    private Menu menu;

    /** The engine keeps the bar's pinning from one puzzle to the next: each test starts unpinned. */
    @Before
    public void unpinTheBar() throws Exception {
        Method unpin = PapPuzzleActivity.class.getDeclaredMethod("nativeSetAlternateBarPinned", boolean.class);
        unpin.setAccessible(true);
        // Invoked with a null receiver because the method is static.
        unpin.invoke(null, false);
    }

    private static Object field(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at the given class, so callers pass the class that declares
        // the field, such as GenPuzzleActivity for glThread.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Lets the engine run what was sent to it, then the screen what the engine sent back. */
    private void engine() throws Exception {
        // Two rounds are needed because what the screen does with the engine's reply can send the
        // engine more work, and that answer needs one more main-looper pass.
        for (int i = 0; i < 2; i++) {
            shadowOf(((HandlerThread) field(activity, GenPuzzleActivity.class, "glThread")).getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a puzzle from the library, as a user does. */
    private void open(int volumeRow, int puzzleRow) throws Exception {
        GenLibraryActivity library = Robolectric.setupActivity(GenLibraryActivity.class);
        LinearLayout list = library.findViewById(R.id.gen_list);
        list.getChildAt(volumeRow).performClick();
        // Once a volume is opened, the list shows its row first and its puzzles after it, hence
        // the offset of 1.
        list.getChildAt(1 + puzzleRow).performClick();
        // The puzzle screen is built from the intent the library started, so it gets the same
        // extras a real launch would.
        controller = Robolectric.buildActivity(PapPuzzleActivity.class, shadowOf(library).getNextStartedActivity()).setup();
        activity = controller.get();
        engine();
        menu = shadowOf(activity).getOptionsMenu();
    }

    private void click(int itemId) throws Exception {
        activity.onOptionsItemSelected(menu.findItem(itemId));
        engine();
    }

    /** A tap on a cell of a 5x4 board. */
    private void tap(int col, int row) throws Exception {
        View board = activity.findViewById(R.id.gen_board);
        // Cells are square, of the largest size that fits 5 by 4, and the grid is centred. On a
        // 500x600 view the cell is min(100, 150) = 100 and the top margin is (600 - 400) / 2 =
        // 100, so tap(2, 1) lands at (250, 250).
        float cell = Math.min(board.getWidth() / 5f, board.getHeight() / 4f);
        float x = (board.getWidth() - 5 * cell) / 2 + (col + 0.5f) * cell, y = (board.getHeight() - 4 * cell) / 2 + (row + 0.5f) * cell;
        board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        engine();
    }

    private void chooseColour(int index) throws Exception {
        // Colour button 1 exists only while the bar is open, so its absence means the colour item
        // must be clicked first.
        if (activity.findViewById(R.id.barbutton_color1) == null) click(R.id.barbutton_color);
        activity.findViewById(getIdOfColour(index)).performClick();
        engine();
    }

    private int getIdOfColour(int index) {
        // Resolves the id by name at run time and gives 0 when no id of that name exists.
        return activity.getResources().getIdentifier("barbutton_color" + index, "id", activity.getPackageName());
    }

    @Test
    public void aPuzzleFromTheLibraryIsSolvedByPaintingItsCellsAndKeepsItsProgress() throws Exception {
        open(4, 0);
        // Colour n paints all five cells of row n - 1.
        for (int colour = 1; colour <= 3; colour++) {
            chooseColour(colour);
            for (int col = 0; col < 5; col++) tap(col, colour - 1);
        }
        for (int item : new int[] { R.id.barbutton_marks, R.id.barbutton_freeze, R.id.barbutton_rulers }) {
            assertFalse(menu.findItem(item).isEnabled());
        }
        assertNull(activity.findViewById(R.id.barbutton_color1));
        // Pausing is what stores the save and progress read below.
        controller.pause();
        GenVolumesManager.Puzzle puzzle = GenVolumesManager.getSharedManager().getFamily().getVolumeWithId("com.valvodex.picapix.vol.2").getPuzzleAtIndex(0);
        assertEquals(1f, puzzle.getProgress(), 0f);
        assertTrue(puzzle.getSave().startsWith("<save solved=\"1\"><solution><row>1 1 1 1 1</row>"));
    }

    @Test
    public void theColourBarShowsThePaletteWithTheChosenColourSelected() throws Exception {
        open(4, 0);
        assertNull(activity.findViewById(R.id.barbutton_color1));
        click(R.id.barbutton_color);
        // The chosen colour's button is the disabled one: colour 1 at first, and colour 3 after
        // the choice below. Colour 4 is hidden for this puzzle.
        assertFalse(activity.findViewById(R.id.barbutton_color1).isEnabled());
        assertTrue(activity.findViewById(R.id.barbutton_color3).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.barbutton_color4).getVisibility());
        chooseColour(3);
        assertTrue(activity.findViewById(R.id.barbutton_color1).isEnabled());
        assertFalse(activity.findViewById(R.id.barbutton_color3).isEnabled());
        click(R.id.barbutton_color);
        assertNull(activity.findViewById(R.id.barbutton_color1));
    }

    @Test
    public void withMarksTheMarksButtonAsksAndClearRemovesThem() throws Exception {
        open(4, 0);
        click(R.id.barbutton_marks);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Leaves a mark, so the next click on the marks item asks with a dialog.
        tap(0, 3);
        click(R.id.barbutton_marks);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The second button clears the marks. The same dialog still being the latest after the
        // next click shows that no new one was opened.
        dialog.findViewById(R.id.verticalButton2).performClick();
        engine();
        assertFalse(dialog.isShowing());
        click(R.id.barbutton_marks);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void freezeAndRulersReachTheEngineAndRulersCycleThroughThreeStates() throws Exception {
        open(4, 0);
        click(R.id.barbutton_freeze);
        click(R.id.barbutton_rulers);
        click(R.id.barbutton_rulers);
        tap(0, 0);
        // Read after a tap and its engine rounds. Two rulers clicks give state 2, and a third
        // wraps it to 0.
        assertEquals(true, field(activity, PapPuzzleActivity.class, "puzzlePanesFreeze"));
        assertEquals(2, field(activity, PapPuzzleActivity.class, "puzzleRulersState"));
        click(R.id.barbutton_rulers);
        tap(0, 0);
        assertEquals(0, field(activity, PapPuzzleActivity.class, "puzzleRulersState"));
    }

    @Test
    public void aBlackAndWhitePuzzleHasNoColourItems() throws Exception {
        open(3, 0);
        assertNull(menu.findItem(R.id.barbutton_color));
        assertNull(menu.findItem(R.id.barbutton_color1));
        assertTrue(menu.findItem(R.id.barbutton_marks).isEnabled());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletEachColourIsAnItemOfTheActionBar() throws Exception {
        open(4, 0);
        assertNull(menu.findItem(R.id.barbutton_color));
        assertNull(menu.findItem(getIdOfColour(4)));
        // On a tablet each colour is its own menu item, and the chosen one is disabled just as on
        // the phone's bar.
        MenuItem third = menu.findItem(R.id.barbutton_color3);
        assertTrue(third.isVisible() && third.isEnabled());
        assertFalse(menu.findItem(R.id.barbutton_color1).isEnabled());
        click(R.id.barbutton_color3);
        assertFalse(menu.findItem(R.id.barbutton_color3).isEnabled());
    }

    @Test
    public void withoutTheBottomBarSettingTheBarTakesTheActionBarsPlaceUntilTheNextChange() throws Exception {
        open(4, 0);
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean(PapSettingsActivity.USE_BOTTOM_ALTERNATEBAR, false).commit();
        // Pausing and resuming makes the screen read the changed setting.
        controller.pause().resume();
        click(R.id.barbutton_color);
        assertFalse(activity.getSupportActionBar().isShowing());
        chooseColour(2);
        assertNull(activity.findViewById(R.id.barbutton_color1));
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
