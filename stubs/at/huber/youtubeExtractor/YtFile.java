/*
 * Stand-in for YouTubeExtractor's YtFile: one stream file of a video, by its URL. The stand-in
 * extractor reads none, so none is ever made.
 */
package at.huber.youtubeExtractor;

public class YtFile {

    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
