/*
 * Ad listener whose only reaction to a failed native ad load is printing a message.
 */
package com.galvoro.statusapp

import com.google.android.gms.ads.AdListener

internal class AdFailedListener : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        print("Native Ad failed to load!!")
    }
}
