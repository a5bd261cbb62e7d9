/*
 * Shared dialog button listener that just dismisses the dialog it was clicked in.
 */
package com.galvoro.statusapp

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
