/*
 * Holds a message resource and two button listeners, which can be set in any order. show builds a
 * fresh AlertDialog from them each time, so a setter called after show only affects the next
 * dialog.
 */
package com.evdario.screenrec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * A message with OK and Cancel buttons, each calling its own listener.
 */
public class DialogConfirm {

    @StringRes
    private int _message;

    @Nullable
    private DialogInterface.OnClickListener _positive;

    @Nullable
    private DialogInterface.OnClickListener _negative;

    public void setMessage(@StringRes int message) {
        _message = message;
    }

    public void setPositive(@Nullable DialogInterface.OnClickListener listener) {
        _positive = listener;
    }

    public void setNegative(@Nullable DialogInterface.OnClickListener listener) {
        _negative = listener;
    }

    /**
     * A null listener leaves its button only closing the dialog.
     */
    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(_message)
                .setPositiveButton(android.R.string.ok, _positive)
                .setNegativeButton(android.R.string.cancel, _negative)
                .show();
    }

}
