/*
 * Keeps an Android puzzle screen in step with puzzle state held in native code: the palette, the
 * current colour, marks mode, pane freeze, the rulers state and whether the bottom colour bar is
 * pinned. The native change callback reads that state and posts it to the UI thread. The menu and
 * colour-bar builders then draw from the Java fields. When the user taps a button, the field and
 * its icon change at once and the new value is sent to native code, mostly through runOnGLThread.
 * Colour buttons map palette entries from index 1 upwards, numbered barbutton_color1 to
 * barbutton_color7.
 */
package com.valvodex.picapix;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.valvodex.generic.GenAppUtils;
import com.valvodex.generic.GenGraphicUtils;
import com.valvodex.generic.GenPuzzleActivity;

import java.util.Locale;

public class PapPuzzleActivity extends GenPuzzleActivity {

    /**
     * Caps the colour slots. Buttons run from index 1 to maxColorsCount - 1, so at most seven
     * palette entries get a button whatever the palette length.
     */
    private static final int maxColorsCount = 8;

    /**
     * Null until the first native callback. Each entry packs red, green and blue into bits 16-23,
     * 8-15 and 0-7. With a length of 2 or less, every colour item is removed from the menu.
     */
    private int[] puzzlePalette = null;
    /**
     * Index into puzzlePalette. The button at this index is drawn with the selected frame and
     * disabled.
     */
    private int puzzleCurColor = 1;
    private boolean puzzlePanesFreeze = false;
    /**
     * Takes the values 0, 1 or 2 and picks the drawable barbutton_rulers_stateN.
     */
    private int puzzleRulersState = 0;
    private boolean puzzleMarksMode = false;
    /**
     * Set when a state-5 callback arrives. loadPreferences only hides or re-shows the bar once it
     * is true.
     */
    private boolean puzzleLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the bar layout before the base class's onCreate runs.
        setAlternateActionBar(R.layout.activity_puzzle_view_alternate_bar_items);
        super.onCreate(savedInstanceState);
    }

    //region JNI Related
    private static native int[] nativeGetColors();
    /**
     * Getters are read by onNativePuzzleChangedExt on whatever thread the native callback uses,
     * before it posts to the UI thread.
     */
    private static native int nativeGetCurColor();
    private static native boolean nativeGetMarksMode();
    private static native boolean nativeGetPanesFreeze();
    private static native int nativeGetRulersState();
    private static native boolean nativeHasMarks();


    /**
     * nativeSetMarksMode gets forceSet true from the marks dialog and false from the direct
     * toggle.
     */
    private static native void nativeSetCurColor(int color);
    private static native void nativeSetMarksMode(boolean marksMode, boolean forceSet);
    private static native void nativeSetPanesFreeze(boolean panesFreeze);
    private static native void nativeSetRulersState(int rulersState);
    private static native boolean nativeClearMarks();

    private static native boolean nativeGetAlternateBarPinned();
    private static native void nativeSetAlternateBarPinned(boolean isAlternateBarPinned);
    //endregion

    @Override
    protected void onNativePuzzleChangedExt(final int puzzleState) {
        // All native state is read here, on the callback thread, and only these local copies go
        // into the UI lambda. The fields are therefore written only on the UI thread.
        final int[] puzzlePalette = nativeGetColors();
        final int puzzleCurColor = nativeGetCurColor();
        final boolean puzzleMarksMode = nativeGetMarksMode();
        final boolean puzzlePanesFreeze = nativeGetPanesFreeze();
        final int puzzleRulersState = nativeGetRulersState();
        final boolean isAlternateBarPinned = nativeGetAlternateBarPinned();
        this.runOnUiThread(() -> {
            PapPuzzleActivity.this.puzzlePalette = puzzlePalette;
            PapPuzzleActivity.this.puzzleCurColor = puzzleCurColor;
            PapPuzzleActivity.this.puzzleMarksMode = puzzleMarksMode;
            PapPuzzleActivity.this.puzzlePanesFreeze = puzzlePanesFreeze;
            PapPuzzleActivity.this.puzzleRulersState = puzzleRulersState;
            // The bar counts as pinned only if it sits at the bottom, native code reports it
            // pinned, and the palette has more than two entries. For a palette of length 2,
            // _isAlternateBarPinned is false even if native code says pinned.
            final boolean _isAlternateBarPinned = PapPuzzleActivity.this.isAlternatBarBottom && isAlternateBarPinned
                    && puzzlePalette != null && puzzlePalette.length > 2;
            // In state 5 the bar is hidden and the menu rebuilt. Then the pinned flag is stored,
            // and if it is set the bar is shown again, with isAlternatBarHidden forced to true
            // just before.
            if (puzzleState == 5) {
                PapPuzzleActivity.this.puzzleLoaded = true;
                PapPuzzleActivity.this.hideAlternateBar();
                PapPuzzleActivity.this.getDelegate().invalidateOptionsMenu();
                PapPuzzleActivity.this.isAlternateBarPinned = _isAlternateBarPinned;
                if (PapPuzzleActivity.this.isAlternateBarPinned) {
                    isAlternatBarHidden = true;
                    PapPuzzleActivity.this.showAlternateBar();
                }
            } else if (puzzleState == 3) {
                // State 3 only shows a pinned bar. It neither hides it first nor touches the menu.
                if (_isAlternateBarPinned) PapPuzzleActivity.this.showAlternateBar();
            }
            // Runs for every state, so the bar picks up a new palette or current colour even when
            // neither branch above matched.
            PapPuzzleActivity.this.invalidateAlternateBar();
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int index;
        MenuItem menuItem = menu.findItem(R.id.barbutton_marks);
        menuItem.setEnabled(!this.isPuzzleSolved);
        menuItem.setIcon(this.puzzleMarksMode && !this.isPuzzleSolved ? R.drawable.barbutton_marks_on : R.drawable.barbutton_marks);
        menuItem.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
        menuItem = menu.findItem(R.id.barbutton_freeze);
        menuItem.setEnabled(!this.isPuzzleSolved);
        menuItem.setIcon(this.puzzlePanesFreeze ? R.drawable.barbutton_freeze_on : R.drawable.barbutton_freeze);
        menuItem.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
        menuItem = menu.findItem(R.id.barbutton_rulers);
        menuItem.setEnabled(!this.isPuzzleSolved);
        // The icon is looked up by name from the state; for example, state 2 gives the drawable
        // barbutton_rulers_state2.
        menuItem.setIcon(getResources().getIdentifier(String.format(Locale.US, "barbutton_rulers_state%d", this.puzzleRulersState), "drawable", getPackageName()));
        menuItem.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
        if (this.puzzlePalette != null) {
            if (this.puzzlePalette.length > 2) {
                boolean isDarkTheme = GenAppUtils.getIsDarkTheme(this);
                int colorsCount;
                // Separate colour items are handled only on tablets. On other devices with a
                // palette longer than 2, items barbutton_color1..7 are neither shown nor removed
                // here.
                if (GenAppUtils.isDeviceTablet()) {
                    // Gives 0 when the bar is at the bottom, since the colours then live in the
                    // bar. Otherwise it is the palette length capped at 8. A top bar with a
                    // palette of 5 gives 5, so items 1 to 4 are shown.
                    colorsCount = Math.min(isAlternatBarBottom ? 0 : this.puzzlePalette.length, maxColorsCount);
                    for (index = 1; index < colorsCount; ++index) {
                        int buttonId = getResources()
                                .getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName());
                        int color = this.puzzlePalette[index];
                        int r = (color >> 16) & 0xff;
                        int g = (color >> 8) & 0xff;
                        int b = color & 0xff;
                        // In dark theme each channel is scaled to 90%; a red value of 200 becomes
                        // 180.
                        float brightnessLevel = isDarkTheme ? 0.9f : 1.0f;
                        r = Math.round(brightnessLevel * r);
                        g = Math.round(brightnessLevel * g);
                        b = Math.round(brightnessLevel * b);

                        MenuItem menuItemColor = menu.findItem(buttonId);
                        if (index == this.puzzleCurColor) {
                            // mutate() gives this item its own drawable state, so the colour
                            // filters don't reach other users of the same resource. Layer 1 takes
                            // the palette colour. In dark theme, layer 2 is tinted near-white.
                            LayerDrawable dr = (LayerDrawable) ResourcesCompat
                                    .getDrawable(getResources(), isDarkTheme ? R.drawable.barbutton_color_selected_dark : R.drawable.barbutton_color_selected, null)
                                    .mutate();
                            dr.getDrawable(1).setColorFilter(Color.argb(0xff, r, g, b), PorterDuff.Mode.SRC_IN);
                            if (isDarkTheme) {
                                dr.getDrawable(2).setColorFilter(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color), PorterDuff.Mode.SRC_IN);
                            }
                            menuItemColor.setIcon(dr);
                        } else {
                            LayerDrawable dr = (LayerDrawable) ResourcesCompat
                                    .getDrawable(getResources(), isDarkTheme ? R.drawable.barbutton_color_normal_dark : R.drawable.barbutton_color_normal, null)
                                    .mutate();
                            dr.getDrawable(1).setColorFilter(Color.argb(0xff, r, g, b), PorterDuff.Mode.SRC_IN);
                            if (isDarkTheme) {
                                dr.getDrawable(2).setColorFilter(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color), PorterDuff.Mode.SRC_IN);
                            }
                            menuItemColor.setIcon(dr);
                        }
                        // The current colour's item is disabled, and once solved every colour item
                        // is disabled.
                        menuItemColor.setEnabled(!this.isPuzzleSolved && index != this.puzzleCurColor);
                        menuItemColor.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
                        menuItemColor.setVisible(true);
                    }

                    // When separate colour items are shown, the single colour item is dropped.
                    if (colorsCount > 0) {
                        menu.removeItem(R.id.barbutton_color);
                    }
                    // With a count of 0 this removes items 1 to 7, so only the single colour
                    // button remains; a palette of 5 removes items 5 to 7.
                    for (index = Math.max(colorsCount, 1); index < maxColorsCount; ++index) {
                        menu.removeItem(getResources()
                                .getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName()));
                    }
                }

                // This can be null because the item may have been removed above.
                MenuItem menuItemColor = menu.findItem(R.id.barbutton_color);
                if (menuItemColor != null) {
                    // A visible bottom bar gets the "on" icon; otherwise the icon shows a swatch
                    // of the current colour.
                    if (isAlternatBarBottom && !isAlternatBarHidden) {
                        menuItemColor.setIcon(R.drawable.barbutton_color_on);
                    } else {
                        int color = this.puzzlePalette[this.puzzleCurColor];
                        LayerDrawable dr = (LayerDrawable) ResourcesCompat
                                .getDrawable(getResources(), isDarkTheme ? R.drawable.barbutton_color_normal_dark : R.drawable.barbutton_color_normal, null)
                                .mutate();
                        int r = (color >> 16) & 0xff;
                        int g = (color >> 8) & 0xff;
                        int b = color & 0xff;
                        float brightnessLevel = isDarkTheme ? 0.9f : 1.0f;
                        r = Math.round(brightnessLevel * r);
                        g = Math.round(brightnessLevel * g);
                        b = Math.round(brightnessLevel * b);
                        dr.getDrawable(1).setColorFilter(Color.argb(0xff, r, g, b), PorterDuff.Mode.SRC_IN);
                        if (isDarkTheme) {
                            dr.getDrawable(2).setColorFilter(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color), PorterDuff.Mode.SRC_IN);
                        }
                        menuItemColor.setIcon(dr);
                        menuItemColor.setEnabled(!this.isPuzzleSolved);
                        menuItemColor.getIcon().setAlpha(!this.isPuzzleSolved ? 255 : 130);
                    }
                }
            } else {
                // A palette of two or fewer entries removes every colour item. A null palette
                // leaves them all in place.
                menu.removeItem(R.id.barbutton_color);
                for (index = 1; index < maxColorsCount; ++index) {
                    menu.removeItem(getResources()
                            .getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName()));
                }
            }
        }

        // The tint loop below runs after the base class has prepared the menu, on the same items 1
        // to colorsCount - 1 set up above.
        boolean isCreated = super.onPrepareOptionsMenu(menu);
        if (this.puzzlePalette != null && this.puzzlePalette.length > 2 && GenAppUtils.isDeviceTablet()) {
            int colorsCount = Math.min(isAlternatBarBottom ? 0 : this.puzzlePalette.length, maxColorsCount);
            for (index = 1; index < colorsCount; ++index) {
                MenuItem menuItemColor = menu.findItem(getResources()
                        .getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName()));
                menuItemColor.getIcon().setTint(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color));
                menuItemColor.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
            }
        }
        return isCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true unless the item matches none of the known ids and is passed to the base
        // class.
        boolean isDone = true;

        if (item.getItemId() == R.id.barbutton_marks) {
            // Holds the mode from before the tap. The dialog lambdas below use this snapshot, so
            // the toggle is worked out from the old value.
            final boolean puzzleMarksMode = this.puzzleMarksMode;
            // With marks on the board, a three-choice dialog is shown. Without marks, the mode is
            // simply toggled.
            if (nativeHasMarks()) {
                final int stringResAlertMessage;
                final int stringResActionMarks;
                final int stringResActionClear;
                // The message and button labels depend on whether marks mode is on now.
                stringResAlertMessage = puzzleMarksMode ? R.string.PapMarksModeAlertMessageModeOn : R.string.PapMarksModeAlertMessageModeOff;
                stringResActionMarks = puzzleMarksMode ? R.string.PapMarksModeAlertActionExitMarkMode : R.string.PapMarksModeAlertActionEnterMarkMode;
                stringResActionClear = puzzleMarksMode ? R.string.PapMarksModeAlertActionClearCurrentMarks : R.string.PapMarksModeAlertActionClearPreviousMarks;

                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = this.getLayoutInflater();
                    builder.setCustomTitle(inflater.inflate(R.layout.gen_alertdialog_title, null))
                            .setView(inflater.inflate(R.layout.gen_alertdialog_three_buttons, null))
                            .setCancelable(false);

                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(dialogNew -> {
                    });

                    // The title, message and buttons are looked up after show(), once the inflated
                    // layouts are attached to the dialog.
                    dialog.show();
                    ((TextView) dialog.findViewById(R.id.title)).setText(R.string.PapMarksModeAlertTitle);
                    {
                        final TextView textView = dialog.findViewById(R.id.message);
                        textView.setText(stringResAlertMessage);
                    }
                    {
                        final Button button = dialog.findViewById(R.id.verticalButton1);
                        button.setText(stringResActionMarks);
                        button.setOnClickListener(view -> {
                            // Flips the mode and sets the icon from the inverted old value. The
                            // native update with forceSet true and the dismissal both run on the
                            // GL thread.
                            PapPuzzleActivity.this.puzzleMarksMode = !puzzleMarksMode;
                            item.setIcon(!puzzleMarksMode && !isPuzzleSolved ? R.drawable.barbutton_marks_on : R.drawable.barbutton_marks);
                            item.getIcon().setTint(GenGraphicUtils.colorRes(PapPuzzleActivity.this, R.color.mode_white_blue_color));
                            item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
                            PapPuzzleActivity.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeSetMarksMode(!puzzleMarksMode, true);
                                    dialog.dismiss();
                                }
                            });
                        });
                    }
                    {
                        final Button button = dialog.findViewById(R.id.verticalButton2);
                        button.setText(stringResActionClear);
                        button.setOnClickListener(view -> PapPuzzleActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears marks and leaves the marks mode unchanged.
                                nativeClearMarks();
                                dialog.dismiss();
                            }
                        }));
                    }
                    {
                        final Button button = dialog.findViewById(R.id.verticalButton3);
                        button.setText(R.string.GenButtonTitleCancel);
                        button.setOnClickListener(view -> dialog.dismiss());
                    }
                }
            } else {
                // Same toggle as the dialog's first button, but nativeSetMarksMode is called
                // directly with forceSet false, not through runOnGLThread.
                this.puzzleMarksMode = !puzzleMarksMode;
                item.setIcon(!puzzleMarksMode && !isPuzzleSolved ? R.drawable.barbutton_marks_on : R.drawable.barbutton_marks);
                item.getIcon().setTint(GenGraphicUtils.colorRes(this, R.color.mode_white_blue_color));
                item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
                nativeSetMarksMode(this.puzzleMarksMode, false);
            }
        } else if (item.getItemId() == R.id.barbutton_freeze) {
            final boolean puzzlePanesFreeze = this.puzzlePanesFreeze;
            // Toggles freeze and copies the new value into a final local so the GL-thread lambda
            // can capture it.
            this.puzzlePanesFreeze = !puzzlePanesFreeze;
            item.setIcon(!puzzlePanesFreeze ? R.drawable.barbutton_freeze_on : R.drawable.barbutton_freeze);
            item.getIcon().setTint(GenGraphicUtils.colorRes(this, R.color.mode_white_blue_color));
            item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
            final boolean runPuzzlePanesFreeze = this.puzzlePanesFreeze;
            this.runOnGLThread(() -> nativeSetPanesFreeze(runPuzzlePanesFreeze));
        } else if (item.getItemId() == R.id.barbutton_rulers) {
            // Cycles 0 to 1 to 2 and back to 0.
            ++this.puzzleRulersState;
            this.puzzleRulersState %= 3;
            item.setIcon(getResources().getIdentifier(String.format(Locale.US, "barbutton_rulers_state%d", this.puzzleRulersState), "drawable", getPackageName()));
            item.getIcon().setTint(GenGraphicUtils.colorRes(this, R.color.mode_white_blue_color));
            item.getIcon().setTintMode(PorterDuff.Mode.SRC_IN);
            final int runPuzzleRulersState = this.puzzleRulersState;
            this.runOnGLThread(() -> nativeSetRulersState(runPuzzleRulersState));
        } else if (item.getItemId() == R.id.barbutton_color) {
            // Toggles the colour bar: a visible bottom bar is hidden, and any other state shows
            // it.
            if (isAlternatBarBottom && !isAlternatBarHidden) {
                hideAlternateBar();
            } else {
                showAlternateBar();
            }
        } else {

            // Finds the item's colour index by comparing its id with barbutton_color1..7. The loop
            // stops at the first match, and 0 means no match.
            int index = 0;
            for (int i = 1; i < maxColorsCount && index == 0; ++i) {
                int buttonId = getResources()
                        .getIdentifier(String.format(Locale.US, "barbutton_color%d", i), "id", getPackageName());
                if (item.getItemId() == buttonId) {
                    index = i;
                }
            }

            if (index > 0) {
                final int runPuzzleCurColor = index;
                // Only native code is told of the new colour here; the field puzzleCurColor is
                // left unchanged.
                runOnGLThread(() -> nativeSetCurColor(runPuzzleCurColor));
            } else {
                isDone = super.onOptionsItemSelected(item);
            }
        }

        return isDone;
    }

    @Override
    protected void loadPreferences(SharedPreferences preferences) {
        // Does something only when the bottom-bar setting has changed. The pinned flag then
        // follows the new setting.
        final boolean isAlternatBarBottomNew = PapSettingsActivity.getUseBottomAlternateBar();
        if (isAlternatBarBottom != isAlternatBarBottomNew) {
            if (puzzleLoaded) hideAlternateBar();
            isAlternatBarBottom = isAlternatBarBottomNew;
            isAlternateBarPinned = isAlternatBarBottomNew;
            this.getDelegate().invalidateOptionsMenu();
            // The bar comes back only for a loaded, unsolved puzzle with a bottom bar and more
            // than two palette entries.
            if (puzzleLoaded && !isPuzzleSolved && isAlternatBarBottom && this.puzzlePalette != null && this.puzzlePalette.length > 2) {
                showAlternateBar();
            }
        }
    }

    @Override
    protected void onPrepareAlternateBar(View alternateBar) {
        // Nothing can be laid out until the first native callback supplies a palette.
        if (puzzlePalette == null) return;
        final int colorsCount = Math.min(puzzlePalette.length, maxColorsCount);

        // Splits the bar width evenly over colorsCount - 1 buttons. A 700-pixel bar with a palette
        // of 8 gives 7 slots of 100 pixels.
        final int width = alternateBar.getWidth() / (colorsCount - 1);
        ImageButton ib = alternateBar.findViewById(R.id.barbutton_color1);
        int buttonWidth = ib.getWidth();
        // These values are used only when a button is wider than its slot. For a 120-pixel button
        // in a 100-pixel slot, margin is 1 + 10 = 11 and padding is the left padding minus 11, but
        // at least 1.
        int margin = 1 + (buttonWidth - width) / 2, padding = Math.max(1, ib.getPaddingLeft() - margin);

        final boolean isDarkTheme = GenAppUtils.getIsDarkTheme(this);
        float brightnessLevel = isDarkTheme ? 0.9f : 1.0f;
        for (int index = 1; index < colorsCount; ++index) {
            int buttonId = getResources().getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName());
            int color = puzzlePalette[index];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            r = Math.round(brightnessLevel * r);
            g = Math.round(brightnessLevel * g);
            b = Math.round(brightnessLevel * b);

            ib = alternateBar.findViewById(buttonId);
            if (buttonWidth > width) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ib.getLayoutParams();
                p.topMargin = p.bottomMargin = margin;
                ib.setLayoutParams(p);
                ib.setPadding(padding, padding, padding, padding);
            }
            if (index == puzzleCurColor) {
                LayerDrawable dr = (LayerDrawable) ResourcesCompat
                        .getDrawable(getResources(), isDarkTheme ? R.drawable.barbutton_color_selected_dark : R.drawable.barbutton_color_selected, null)
                        .mutate();
                dr.getDrawable(1).setColorFilter(Color.argb(0xff, r, g, b), PorterDuff.Mode.SRC_IN);
                if (isDarkTheme) {
                    dr.getDrawable(2).setColorFilter(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color), PorterDuff.Mode.SRC_IN);
                }
                ib.setImageDrawable(dr);
            } else {
                LayerDrawable dr = (LayerDrawable) ResourcesCompat
                        .getDrawable(getResources(), isDarkTheme ? R.drawable.barbutton_color_normal_dark : R.drawable.barbutton_color_normal, null)
                        .mutate();
                dr.getDrawable(1).setColorFilter(Color.argb(0xff, r, g, b), PorterDuff.Mode.SRC_IN);
                if (isDarkTheme) {
                    dr.getDrawable(2).setColorFilter(GenGraphicUtils.colorRes(this, R.color.mode_white_90percentwhite_color), PorterDuff.Mode.SRC_IN);
                }
                ib.setImageDrawable(dr);
            }
            // Each button gets the shared listener, which reads its colour index from the view
            // tag. The current colour's button is disabled.
            ib.setEnabled(index != puzzleCurColor);
            ib.setOnClickListener(onColorButtonClickListener);
            ib.setVisibility(View.VISIBLE);
        }
        // Hides buttons from the palette length up to 7; a palette of 3 hides buttons 3 to 7.
        // Buttons that don't exist in the bar are skipped.
        for (int index = puzzlePalette.length; index < maxColorsCount; ++index) {
            int buttonId = getResources()
                    .getIdentifier(String.format(Locale.US, "barbutton_color%d", index), "id", getPackageName());
            ib = alternateBar.findViewById(buttonId);
            if (ib != null) ib.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onColorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag must be a numeric string, and it is parsed as the palette index to
            // select.
            final int index = Integer.parseInt(v.getTag().toString());
            runOnGLThread(() -> nativeSetCurColor(index));
        }
    };

    @Override
    protected void showAlternateBar() {
        // After the base class shows the bar, native code is sent the current pinned flag, but
        // only for a bottom bar.
        super.showAlternateBar();
        if (isAlternatBarBottom)
            runOnGLThread(() -> nativeSetAlternateBarPinned(isAlternateBarPinned));
    }

    @Override
    protected void hideAlternateBar() {
        // Same as showAlternateBar: the pinned flag is sent to native code after hiding, and only
        // for a bottom bar.
        super.hideAlternateBar();
        if (isAlternatBarBottom)
            runOnGLThread(() -> nativeSetAlternateBarPinned(isAlternateBarPinned));
    }
}
