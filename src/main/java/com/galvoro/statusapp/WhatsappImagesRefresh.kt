/*
 * Runnable posted when WhatsApp is chosen as the source. It fetches the images grid's
 * GridViewImageAdapter and calls reloadImages with it and the fragment's root view.
 */
package com.galvoro.statusapp

import androidx.recyclerview.widget.RecyclerView
import com.galvoro.statusapp.StatusFiles.pagerFragmentAdapter
import com.galvoro.statusapp.images.ImagesFragment

internal  object WhatsappImagesRefresh : Runnable {
    override fun run() {
        val adapter: ImagesFragment.GridViewImageAdapter =
            pagerFragmentAdapter.imagesFragment.requireView().findViewById<RecyclerView>(R.id.imagesgv).adapter as ImagesFragment.GridViewImageAdapter
        pagerFragmentAdapter.imagesFragment.reloadImages(adapter, pagerFragmentAdapter.imagesFragment.view!!)
    }
}
