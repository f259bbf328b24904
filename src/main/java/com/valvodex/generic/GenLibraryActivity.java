/*
 * Shows the volumes of the shared family as list rows and, once one is tapped, that volume's
 * puzzles instead, choosing between the two by whether a volume is held. The list is rebuilt on
 * every resume, so progress saved by the puzzle screen shows on return. A puzzle row starts the
 * app's puzzle screen with the volume id and puzzle index as extras, and Back goes from the
 * puzzles to the volumes before it leaves the screen.
 */
package com.valvodex.generic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * The library, the app's first screen: the volumes in their stored order, and once one is chosen
 * its puzzles. A puzzle opens the app's puzzle screen; the options menu opens its settings.
 */
public class GenLibraryActivity extends AppCompatActivity
{
    /** The volume whose puzzles are shown, null while the volumes are. */
    private GenVolumesManager.Volume volume = null;
    private LinearLayout list;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.gen_activity_list);
        list = findViewById (R.id.gen_list);
        // First-run work runs while this flag is not true in the shared preferences file; this
        // screen only reads the flag and never sets it.
        if (!getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean (GenericApplication.FIRST_RUN_DONE, false))
        {
            GenericApplication.getAppContext ().firstTimeActions (this);
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
        // Rebuilding here, not only in onCreate, picks up progress and purchases that changed
        // while another screen was in front.
        showList ();
    }

    private static String percent (float progress)
    {
        // Rounds a fraction to a whole percent: 0.456 gives 46, shown as "46 %"; Locale.US keeps
        // plain ASCII digits whatever the device language.
        return String.format (Locale.US, "%d %%", Math.round (100 * progress));
    }

    private void showList ()
    {
        list.removeAllViews ();
        GenVolumesManager.Family family = GenVolumesManager.getSharedManager ().getFamily ();
        if (volume == null)
        {
            // Sorts a copy, so the family's own list keeps its order.
            ArrayList<GenVolumesManager.Volume> volumes = new ArrayList<GenVolumesManager.Volume> (family.getVolumes ());
            volumes.sort (Comparator.comparingInt (GenVolumesManager.Volume::getOrder));
            for (final GenVolumesManager.Volume item : volumes)
            {
                GenAppUtils.addListRow (list, item.getSmallThumbnail (), item.getName (), percent (item.getProgress ())).setOnClickListener (view -> {
                    // Choosing a volume only sets the field and redraws; the puzzle rows come from
                    // the second half of this method.
                    volume = item;
                    showList ();
                });
            }
            return;
        }
        // The store may have been reopened (restore) since the volume was chosen.
        volume = family.getVolumeWithId (volume.getVolumeId ());
        ImageView header = new ImageView (this);
        header.setImageBitmap (volume.getLargeThumbnail ());
        list.addView (header);
        for (int i = 0; i < volume.getPuzzlesCount (); i++)
        {
            // The loop variable is not effectively final, so the click handler needs this copy.
            final int index = i;
            GenVolumesManager.Puzzle puzzle = volume.getPuzzleAtIndex (i);
            // Element 0 is the small thumbnail used for the row; the puzzle screen uses element 1
            // for its board.
            Bitmap[] thumbnails = GenericApplication.getAppContext ().generatePuzzleThumbnails (puzzle.getData (), puzzle.getSave ());
            // Rows are numbered from 1, while the index passed on stays 0-based.
            GenAppUtils.addListRow (list, thumbnails[0], getString (R.string.GenPuzzleNumber, i + 1), percent (puzzle.getProgress ())).setOnClickListener (view -> {
                Intent intent = new Intent (this, GenericApplication.getConcreteClass (GenPuzzleActivity.class));
                intent.putExtra (GenPuzzleActivity.EXTRA_VOLUME_ID, volume.getVolumeId ());
                intent.putExtra (GenPuzzleActivity.EXTRA_PUZZLE_INDEX, index);
                startActivity (intent);
            });
        }
    }

    @Override
    public void onBackPressed ()
    {
        if (volume != null)
        {
            // Back from the puzzles returns to the volume list instead of closing the screen.
            volume = null;
            showList ();
        }
        else
        {
            super.onBackPressed ();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        super.onCreateOptionsMenu (menu);
        menu.add (R.string.GenSettingsTitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // The menu holds a single item, so any selection opens the settings.
        startActivity (new Intent (this, GenericApplication.getConcreteClass (GenSettingsActivity.class)));
        return true;
    }
}
