/*
 * Holds one process-wide SimpleCache for micro-course video in the app cache directory. It is
 * created on the first get call and shared by every player that MicroCourseExoPlayerFactory
 * builds.
 */
package pub.rh.rhai.util;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/**
 * 微课视频本地 SimpleCache 单例
 * <p>
 * 进程内单次初始化 SimpleCache（文件 + database），作为 ExoPlayer {@link
 * androidx.media3.datasource.cache.CacheDataSource.Factory} 的本地层，最大 512MB。
 * 注意：同一缓存目录不应由多个进程或多个 SimpleCache 同时打开。
 */
public final class MicroCourseVideoCache {

    private static SimpleCache simpleCache;

    private MicroCourseVideoCache() {}

    /**
     * synchronized ensures that concurrent first calls create only one SimpleCache for the
     * directory.
     */
    public static synchronized SimpleCache get(Context context) {
        if (simpleCache == null) {
            Context app = context.getApplicationContext();
            // The directory lives under getCacheDir, which the system may clear when storage runs
            // low.
            File cacheDir = new File(app.getCacheDir(), "micro_course_video");
            if (!cacheDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
            }
            simpleCache = new SimpleCache(
                    cacheDir,
                    new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                    new StandaloneDatabaseProvider(app));
        }
        return simpleCache;
    }

    /**
     * 512 × 1024 × 1024 = 536,870,912 bytes; beyond this size, the least recently used cached
     * spans are evicted.
     */
    private static final long MAX_CACHE_BYTES = 512L * 1024L * 1024L;
}
