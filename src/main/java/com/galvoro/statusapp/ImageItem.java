package com.galvoro.statusapp;

import kotlin.jvm.internal.Intrinsics;

/**
 * One status image: a file path plus flags. The path must not be null, and only selected can
 * change after construction.
 */
public final class ImageItem {
    private String file; //Path/URL of the Image
    private boolean saved; //Image is Saved or Not
    private boolean selected; // is Image Selected or Not

    public ImageItem(String file, boolean saved, boolean selected) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        this.file = file;
        this.saved = saved;
        this.selected = selected;
    }

    public final String getFile() {
        return this.file; //Returns File
    }

    public final boolean isSaved() {
        return this.saved; //Returns Saved: true or false
    }

    public final boolean isSelected() {
        return this.selected; //Returns Selected: true or false
    }

    public final void setSelected(boolean selected) {
        this.selected = selected; //Set Selected Variable to True or False
    }
}
