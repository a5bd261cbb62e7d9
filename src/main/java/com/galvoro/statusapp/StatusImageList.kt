package com.galvoro.statusapp

class StatusImageList {
    val items: ArrayList<ImageItem>
    val newStartIndex: Int // index in items where new statuses start, or -1 if there are no new status
    val savedStartIndex: Int // index in items where saved statuses start, or -1 if there are no saved status

    constructor(newImages: ArrayList<ImageItem>, savedImages: ArrayList<ImageItem>) {
        items = ArrayList(newImages)
        items.addAll(savedImages)

        newStartIndex = if (newImages.isEmpty()) {
            -1
        } else {
            0
        }
        // For example, 3 new and 2 saved give 5 items, with newStartIndex 0 and savedStartIndex 4.
        savedStartIndex = if (savedImages.isEmpty()) {
            -1
        } else {
            if (newImages.isEmpty()) {
                0
            } else {
                // put the start of saved statuses next to new statuses (+1 accounts for the new statuses header)
                newImages.size + 1
            }
        }
    }
}
