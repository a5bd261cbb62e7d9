/*
 * Joins new status videos ahead of saved ones into a single list and records a marker for each
 * group, -1 when that group is empty.
 */
package com.galvoro.statusapp

class VideoCollection(newVideos: ArrayList<VideoItem>, savedVideos: ArrayList<VideoItem>) {
    val items: ArrayList<VideoItem> = (newVideos + savedVideos) as ArrayList<VideoItem>
    val newIndex = if (newVideos.isNotEmpty()) 0 else -1
    val savedIndex = if (savedVideos.isNotEmpty()) { if (newVideos.isNotEmpty()) newVideos.size +1 else 0 } else -1
}
