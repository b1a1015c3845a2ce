/*
 * Wraps a titleless dialog that holds only a spinning progress bar; callers show it while a
 * request runs and dismiss it afterwards.
 */
package com.synevia.prod.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a request runs.
 */
public class SparaProgressDialog {

    private final Dialog dialog;

    public SparaProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling turned off, back presses and outside taps leave it open, so only dismiss
        // closes it.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
