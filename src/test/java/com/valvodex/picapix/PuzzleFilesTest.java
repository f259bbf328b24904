/*
 * Checks the application's progress and thumbnail functions on one 5x4 two-colour puzzle, using
 * saves that are empty, partly answered, solved or not XML.
 */
package com.valvodex.picapix;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PuzzleFilesTest {
    static final String DATA = "<puzzle width=\"5\" height=\"4\"><palette><color rgb=\"FFFFFF\"/><color rgb=\"000000\"/></palette>"
            + "<solution><row>0 1 1 0 0</row><row>1 1 1 1 1</row><row>0 1 0 1 0</row><row>1 0 0 0 1</row></solution></puzzle>";
    static final String EMPTY = "<save solved=\"0\"/>";

    private final Pic_a_PixApplication app = (Pic_a_PixApplication) RuntimeEnvironment.getApplication();

    private static String save(String... rows) {
        // Builds an unsolved save whose solution holds only the given rows; rows not given are
        // left out of the document.
        return "<save solved=\"0\"><solution><row>" + String.join("</row><row>", rows) + "</row></solution></save>";
    }

    @Test
    public void aNewPuzzleHasNoProgressAndItsThumbnailsAtBothSizes() {
        assertEquals(0f, app.calculatePuzzleProgress(DATA, EMPTY), 0f);
        Bitmap[] thumbnails = app.generatePuzzleThumbnails(DATA, EMPTY);
        // 5x4: the longer side is 44dp (160dp), the other scaled with it and made even against it
        assertEquals(44, thumbnails[0].getWidth());
        // 44 × 4/5 = 35.2, raised to 36; 160 × 4/5 = 128 needs no change.
        assertEquals(36, thumbnails[0].getHeight());
        assertEquals(160, thumbnails[1].getWidth());
        assertEquals(128, thumbnails[1].getHeight());
    }

    @Test
    public void progressCountsCellsThatHoldTheirSolution() {
        // the second row answered: 5 of 20; a wrong cell and an unanswered one don't count
        assertEquals(0.25f, app.calculatePuzzleProgress(DATA, save("-1 -1 -1 -1 -1", "1 1 1 1 1")), 1e-6f);
        // Here the 0 in the first row meets a 1 in the solution and the third row's 1 meets a 0,
        // so only the second row's five cells count.
        assertEquals(0.25f, app.calculatePuzzleProgress(DATA, save("-1 0 -1 -1 -1", "1 1 1 1 1", "1 -1 -1 -1 -1")), 1e-6f);
        // A solved flag gives full progress even though the save has no rows.
        assertEquals(1f, app.calculatePuzzleProgress(DATA, "<save solved=\"1\"/>"), 0f);
    }

    @Test
    public void aDocumentThatIsNotXmlGivesNoProgressAndNoThumbnails() {
        assertEquals(0f, app.calculatePuzzleProgress(DATA, "not xml"), 0f);
        Bitmap[] thumbnails = app.generatePuzzleThumbnails("not xml", EMPTY);
        // The array is still returned, with both sizes null.
        assertNull(thumbnails[0]);
        assertNull(thumbnails[1]);
    }
}
