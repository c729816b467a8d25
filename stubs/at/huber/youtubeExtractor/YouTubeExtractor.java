/*
 * Stand-in for YouTubeExtractor's YouTubeExtractor: it would read a YouTube link's stream files
 * and video details from YouTube's servers, which this machine cannot reach. So it answers as
 * the library does when nothing can be read: onExtractionComplete with no files and no details,
 * later on the main thread, as the library's background task does.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    private final Handler handler;

    public YouTubeExtractor(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** Called on the main thread; ytFiles maps itags to files, null when nothing was read. */
    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(null, null);
            }
        });
    }
}
