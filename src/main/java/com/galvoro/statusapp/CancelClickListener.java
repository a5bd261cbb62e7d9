/*
 * Shared listener for a dialog button: clicking it cancels the dialog it belongs to, so the one
 * INSTANCE can be reused across dialogs.
 */
package com.galvoro.statusapp;

import android.content.DialogInterface;

/**
 * Dummy OnClickListener Used to Call
 * DialogInterface.cancel()
 * on AlertDialog(s)
 */
@SuppressWarnings("ALL")
final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
