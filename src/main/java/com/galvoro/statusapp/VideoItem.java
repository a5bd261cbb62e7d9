package com.galvoro.statusapp;

/**
 * One status file with its saved and selected flags and its duration text. Only the selected flag
 * can change after construction.
 */
public final class VideoItem {
    private String duration;
    private String file;
    private boolean saved;
    private boolean selected;

    public VideoItem(String file, boolean saved, boolean selected, String duration) {
        this.file = file;
        this.saved = saved;
        this.selected = selected;
        this.duration = duration;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final String getFile() {
        return this.file;
    }

    public final boolean getSaved() {
        return this.saved;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
