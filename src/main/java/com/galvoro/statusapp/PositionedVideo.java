/*
 * Pairs a VideoItem with an int position; both are set in the constructor and only read
 * afterwards.
 */
package com.galvoro.statusapp;

public final class PositionedVideo {
    private int position;
    private VideoItem videoItem;

    public PositionedVideo(VideoItem videoItem, int position) {
        this.videoItem = videoItem;
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final VideoItem getVideoItem() {
        return videoItem;
    }
}
