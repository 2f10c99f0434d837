/*
 * Builds a dialog whose view is a single horizontal row of ColorPanelView swatches, one for each
 * entry of COLORS. A tap sends that colour to the host activity as a ColorPickerDialogListener and
 * then dismisses the dialog. Every dismissal, whether by a tap or a cancel, also calls
 * onDialogDismissed when the activity implements the interface.
 */
package com.garlato.silkaudiolistenin.color;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garlato.silkaudiolistenin.R;

/**
 * A row of colours to choose from. The activity that shows it is its ColorPickerDialogListener.
 */
public class DialogColor extends DialogFragment {

    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED,
            Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        // 32 dp converted to pixels; at a density of 2.0 each swatch is 64 px tall.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            ColorPanelView panel = new ColorPanelView(requireContext());
            panel.setColor(color);
            // The host activity must implement ColorPickerDialogListener, because this cast is
            // unchecked, unlike the instanceof test in onDismiss.
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorPickerDialogListener) requireActivity()).onColorSelected(color);
                    dismiss();
                }
            });
            // Width 0 with weight 1 splits the row evenly, so the 11 colours each take one
            // eleventh of its width.
            row.addView(panel, new LinearLayout.LayoutParams(0, size, 1));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.background_color)
                .setView(row)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // the callback is skipped then.
        if (getActivity() instanceof ColorPickerDialogListener) {
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed();
        }
    }
}
