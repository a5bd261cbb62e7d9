package com.galvoro.statusapp;

/**
 * One status file with its new and selected flags and its duration text. Only the selected flag
 * can change after construction.
 */
public final class VideoItem {
    private String duration;
    private String file;
    private boolean isNew;
    private boolean selected;

    public VideoItem(String file, boolean isNew, boolean selected, String duration) {
        this.file = file;
        this.isNew = isNew;
        this.selected = selected;
        this.duration = duration;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final String getFile() {
        return this.file;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
