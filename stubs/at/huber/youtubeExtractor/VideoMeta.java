/*
 * Stand-in for YouTubeExtractor's VideoMeta: the details of a video, of which the code reads the
 * URL of its largest thumbnail. The stand-in extractor reads none, so none is ever made.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String maxResImageUrl;

    VideoMeta(String maxResImageUrl) {
        this.maxResImageUrl = maxResImageUrl;
    }

    public String getMaxResImageUrl() {
        return maxResImageUrl;
    }
}
