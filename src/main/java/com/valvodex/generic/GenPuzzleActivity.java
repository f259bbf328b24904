package com.valvodex.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base puzzle screen. The puzzle lives in the native engine, which runs on its own thread
 * (runOnGLThread) and reports every change through onNativePuzzleChanged. The board shows the
 * puzzle's large thumbnail of the engine's current save. The alternate bar is inflated from the
 * layout the app gives, at the bottom of the screen or, when not at the bottom, in the action bar's
 * place, where it closes again on the next change or Back.
 */
public abstract class GenPuzzleActivity extends AppCompatActivity
{
    public static final String EXTRA_VOLUME_ID = "VolumeId";
    public static final String EXTRA_PUZZLE_INDEX = "PuzzleIndex";

    static
    {
        System.loadLibrary ("engine");
    }

    /** The screen whose puzzle the engine holds. */
    private static GenPuzzleActivity activeActivity = null;

    protected boolean isAlternatBarBottom = false;
    protected boolean isAlternatBarHidden = true;
    protected boolean isAlternateBarPinned = false;
    protected boolean isPuzzleSolved = false;

    private int alternateBarLayout;
    private View alternateBar = null;
    private ViewGroup topBarHolder;
    private ViewGroup bottomBarHolder;
    private ImageView boardView;
    private HandlerThread glThread;
    private Handler glHandler;
    private GenVolumesManager.Volume volume;
    private GenVolumesManager.Puzzle puzzle;
    /** The engine's save after its last change. */
    private volatile String puzzleSave;

    private static native void nativeOpenPuzzle (String data, String save);
    private static native String nativeGetSave ();
    private static native void nativeTouch (float x, float y, int width, int height);

    protected void setAlternateActionBar (int layout)
    {
        alternateBarLayout = layout;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        setContentView (R.layout.gen_activity_puzzle);
        topBarHolder = findViewById (R.id.gen_top_bar);
        bottomBarHolder = findViewById (R.id.gen_bottom_bar);
        boardView = findViewById (R.id.gen_board);

        volume = GenVolumesManager.getSharedManager ().getFamily ().getVolumeWithId (getIntent ().getStringExtra (EXTRA_VOLUME_ID));
        puzzle = volume.getPuzzleAtIndex (getIntent ().getIntExtra (EXTRA_PUZZLE_INDEX, 0));
        puzzleSave = puzzle.getSave ();
        showBoard ();
        boardView.setOnTouchListener ((view, event) -> {
            if (event.getAction () == MotionEvent.ACTION_UP)
            {
                final float x = event.getX (), y = event.getY ();
                final int width = view.getWidth (), height = view.getHeight ();
                runOnGLThread (() -> nativeTouch (x, y, width, height));
            }
            return true;
        });

        activeActivity = this;
        glThread = new HandlerThread ("engine");
        glThread.start ();
        glHandler = new Handler (glThread.getLooper ());
        final String data = puzzle.getData (), save = puzzleSave;
        runOnGLThread (() -> nativeOpenPuzzle (data, save));
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
        loadPreferences (getSharedPreferences ("Cocos2dxPrefsFile", Context.MODE_PRIVATE));
    }

    /**
     * Leaving the screen keeps the engine's save and the progress it gives.
     */
    @Override
    protected void onPause ()
    {
        super.onPause ();
        puzzle.setSave (puzzleSave);
        volume.calculateProgress ();
        GenVolumesManager.getSharedManager ().getFamily ().updateVolume (volume);
    }

    @Override
    protected void onDestroy ()
    {
        if (activeActivity == this)
        {
            activeActivity = null;
        }
        glThread.quitSafely ();
        super.onDestroy ();
    }

    public void runOnGLThread (Runnable runnable)
    {
        glHandler.post (runnable);
    }

    /**
     * Called by the engine, on its thread: 5 when a puzzle is loaded, 4 when it is solved, 1 for
     * any other change.
     */
    private static void onNativePuzzleChanged (int puzzleState)
    {
        final GenPuzzleActivity activity = activeActivity;
        if (activity != null)
        {
            activity.puzzleChanged (puzzleState);
        }
    }

    private void puzzleChanged (final int puzzleState)
    {
        puzzleSave = nativeGetSave ();
        onNativePuzzleChangedExt (puzzleState);
        runOnUiThread (() -> {
            isPuzzleSolved |= puzzleState == 4;
            if (isPuzzleSolved || !isAlternatBarBottom && !isAlternatBarHidden)
            {
                hideAlternateBar ();
            }
            showBoard ();
            invalidateOptionsMenu ();
        });
    }

    /**
     * Hook for the app: the engine's state changed. Called on the engine's thread.
     */
    protected void onNativePuzzleChangedExt (final int puzzleState)
    {
    }

    private void showBoard ()
    {
        boardView.setImageBitmap (GenericApplication.getAppContext ().generatePuzzleThumbnails (puzzle.getData (), puzzleSave)[1]);
    }

    /**
     * Hook for the app: the preferences, read again each time the screen resumes.
     */
    protected void loadPreferences (SharedPreferences preferences)
    {
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        super.onCreateOptionsMenu (menu);
        getMenuInflater ().inflate (R.menu.gen_puzzle, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        int tint = GenGraphicUtils.colorRes (this, R.color.mode_white_blue_color);
        for (int i = 0; i < menu.size (); i++)
        {
            Drawable icon = menu.getItem (i).getIcon ();
            if (icon != null)
            {
                icon.setTint (tint);
                icon.setTintMode (PorterDuff.Mode.SRC_IN);
            }
        }
        return super.onPrepareOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        if (item.getItemId () == android.R.id.home)
        {
            finish ();
            return true;
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onBackPressed ()
    {
        if (!isAlternatBarBottom && !isAlternatBarHidden)
        {
            hideAlternateBar ();
        }
        else
        {
            super.onBackPressed ();
        }
    }

    protected void showAlternateBar ()
    {
        removeAlternateBar ();
        ViewGroup holder = isAlternatBarBottom ? bottomBarHolder : topBarHolder;
        alternateBar = getLayoutInflater ().inflate (alternateBarLayout, holder, false);
        holder.addView (alternateBar);
        if (isAlternatBarBottom)
        {
            isAlternateBarPinned = true;
        }
        else
        {
            getSupportActionBar ().hide ();
        }
        isAlternatBarHidden = false;
        invalidateAlternateBar ();
        invalidateOptionsMenu ();
    }

    protected void hideAlternateBar ()
    {
        removeAlternateBar ();
        if (isAlternatBarBottom)
        {
            isAlternateBarPinned = false;
        }
        getSupportActionBar ().show ();
        isAlternatBarHidden = true;
        invalidateOptionsMenu ();
    }

    private void removeAlternateBar ()
    {
        if (alternateBar != null)
        {
            ((ViewGroup) alternateBar.getParent ()).removeView (alternateBar);
            alternateBar = null;
        }
    }

    /**
     * Prepares the shown bar again, once it is laid out.
     */
    protected void invalidateAlternateBar ()
    {
        final View bar = alternateBar;
        if (bar != null)
        {
            bar.post (() -> onPrepareAlternateBar (bar));
        }
    }

    /**
     * Hook for the app: fill the shown bar.
     */
    protected void onPrepareAlternateBar (View alternateBar)
    {
    }
}
