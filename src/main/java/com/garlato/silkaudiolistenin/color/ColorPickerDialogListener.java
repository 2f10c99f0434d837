package com.garlato.silkaudiolistenin.color;

/**
 * Told by DialogColor of the chosen colour and of the dialog closing.
 */
public interface ColorPickerDialogListener {
    void onColorSelected(int color);

    void onDialogDismissed();
}
