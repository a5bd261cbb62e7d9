package com.galvoro.statusapp;

/**
 * One status image: a file path plus flags. The path must not be null, and only selected can
 * change after construction.
 */
public final class ImageItem {
    private String file; //Path/URL of the Image
    private boolean isNew; //Image is New (from the status folder) or Saved
    private boolean selected; // is Image Selected or Not

    public ImageItem(String file, boolean isNew, boolean selected) {
        this.file = file;
        this.isNew = isNew;
        this.selected = selected;
    }

    public final String getFile() {
        return this.file; //Returns File
    }

    public final boolean isNew() {
        return this.isNew; //Returns New: true or false
    }

    public final boolean isSelected() {
        return this.selected; //Returns Selected: true or false
    }

    public final void setSelected(boolean selected) {
        this.selected = selected; //Set Selected Variable to True or False
    }
}
