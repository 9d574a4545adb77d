/*
 * Gathers the title, message, button listener and outside-touch setting on a builder. show builds
 * and shows the dialog, and only then sets the listener on its button, replacing the button's own
 * click that would dismiss the dialog.
 */
package com.longsh.optionframelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Replacement for the OptionFrame library's message dialog (not served): an AlertDialog with a
 * title, a message and one button whose click runs the given listener.
 */
public class OptionMaterialDialog {

    private final AlertDialog.Builder builder;
    private View.OnClickListener positiveListener;
    private boolean canceledOnTouchOutside;
    private AlertDialog dialog;

    public OptionMaterialDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public OptionMaterialDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public OptionMaterialDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public OptionMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, null);
        positiveListener = listener;
        return this;
    }

    public OptionMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
