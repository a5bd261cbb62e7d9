/*
 * Singleton Runnable that reloads the videos grid. It reads the videosgv adapter as a
 * VideosGridViewAdapter and calls refreshVideos with it; requireView or the cast throws if the
 * view or adapter is missing.
 */
package com.galvoro.statusapp

import androidx.recyclerview.widget.RecyclerView
import com.galvoro.statusapp.StatusFiles.pagerFragmentAdapter
import com.galvoro.statusapp.images.VideosFragment

internal object VideosGridRefresh : Runnable {
    override fun run() {
        val adapter: VideosFragment.VideosGridViewAdapter =
            pagerFragmentAdapter.videosFragment.requireView().findViewById<RecyclerView>(R.id.videosgv).adapter as VideosFragment.VideosGridViewAdapter
        pagerFragmentAdapter.videosFragment.refreshVideos(adapter, pagerFragmentAdapter.videosFragment.view!!)
    }
}
