package com.galvoro.statusapp;

/**
 * Holds Position of an
 * ImageItem
 */

@SuppressWarnings({"ALL"})
public final class ImagePosition {
    private int position;
    private ImageItem imageItem;

    // Pairs an item with its list index. The index is stored as given, without checks, and does
    // not follow later changes to the list.
    public ImagePosition(ImageItem imageItem, int position) {
        // Constructor
        this.imageItem = imageItem;
        this.position = position;
    }

    public final int getPosition() {
        // Returns the stored position
        return this.position;
    }

    public final ImageItem getImageItem() {
        // Returns ImageItem  --> a Class
        return this.imageItem;
    }
}
