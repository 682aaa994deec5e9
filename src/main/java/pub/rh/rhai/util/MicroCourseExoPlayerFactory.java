/*
 * Creates ExoPlayer instances for micro-course video that buffer generously, read through the
 * shared MicroCourseVideoCache and cap the video bitrate. Small helpers load a URI and read player
 * state. create must run first. prepareUri then sets the media item and start position on that
 * player, and safePosition and isPlaying read its state back, accepting a null player.
 */
package pub.rh.rhai.util;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/**
 * 微课视频 ExoPlayer：缓冲与本地缓存策略。
 */
public final class MicroCourseExoPlayerFactory {

    /** 缓冲目标 */
    private static final int MIN_BUFFER_MS = 45_000;
    /**
     * Upper bound on buffered media: loading pauses once this much lies ahead of the playhead and
     * resumes when the buffer falls below MIN_BUFFER_MS.
     */
    private static final int MAX_BUFFER_MS = 180_000;
    /** 有少量缓冲即开播 */
    private static final int BUFFER_FOR_PLAYBACK_MS = 3_000;
    /**
     * After a stall, playback waits for 10 s of buffer rather than the 3 s used for the first
     * start.
     */
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 10_000;
    /**
     * Up to 90 s behind the playhead is kept, so short rewinds need no reload.
     */
    private static final int BACK_BUFFER_MS = 90_000;

    private MicroCourseExoPlayerFactory() {}

    public static ExoPlayer create(Context context) {
        // The application context is used so that the player and cache do not hold on to the
        // calling activity.
        Context app = context.getApplicationContext();
        // With time prioritized over size, the duration targets above take precedence over the
        // load control's byte-size limit.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(BACK_BUFFER_MS, true)
                .build();

        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent("rhai-android-microcourse")
                .setConnectTimeoutMs(20_000)
                .setReadTimeoutMs(45_000)
                .setAllowCrossProtocolRedirects(true);

        // Reads go to the disk cache first and fall through to HTTP on a miss.
        // FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache for a request whose cache access fails, so
        // that data is read from the network instead.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(MicroCourseVideoCache.get(app))
                .setUpstreamDataSourceFactory(http)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(app);
        // Track selection is capped at 1,500,000 bit/s (1.5 Mbit/s), and the highest supported
        // bitrate is not forced.
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .setMaxVideoBitrate(1_500_000)
                        .setForceHighestSupportedBitrate(false));

        return new ExoPlayer.Builder(app)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(cacheDataSourceFactory))
                .build();
    }

    public static void prepareUri(ExoPlayer player, String uriString, long startPositionMs, boolean playWhenReady) {
        if (player == null || uriString == null || uriString.trim().isEmpty()) {
            return;
        }
        // The seek is issued before prepare, so loading starts at the resume point; a start
        // position of 0 or less plays from the beginning.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(uriString)));
        player.setPlayWhenReady(playWhenReady);
        if (startPositionMs > 0) {
            player.seekTo(startPositionMs);
        }
        player.prepare();
    }

    public static long safePosition(Player player) {
        if (player == null) {
            return 0L;
        }
        long p = player.getCurrentPosition();
        // TIME_UNSET and any negative value become 0, so the result can be stored directly as a
        // resume position.
        return p == C.TIME_UNSET ? 0L : Math.max(0L, p);
    }

    public static boolean isPlaying(Player player) {
        // Returns true while buffering as well, since only play-when-ready and a state other than
        // idle or ended are checked.
        return player != null
                && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }
}
