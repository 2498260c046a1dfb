package com.calnolor.player.source;

/**
 * One video for the players: its title, length, cover image, address, size text (shown in the
 * mobile-data prompts, e.g. "12.5M") and duration text.
 */
public class Video {
    private String title;
    private long length;
    private String imageUrl;
    private String videoUrl;
    /**
     * Kept as text. Empty or "0" makes the mobile-data prompt leave out the size.
     */
    private String videoSize;
    private String videoDuration;

    /**
     * Leaves every field null and length 0. setUp(String, String) fills only title and url.
     */
    public Video() {
    }

    public Video(String title, long length, String imageUrl, String videoUrl, String videoSize, String videoDuration) {
        this.title = title;
        this.length = length;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.videoSize = videoSize;
        this.videoDuration = videoDuration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }
}
