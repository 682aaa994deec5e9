/*
 * Tests the micro-course and study-material screens against the test server. A test takes a seed
 * item from the Store that is still flagged isUsingDefaultContent, opens its list, and clicks its
 * row. It then expects that flag to be false on the same object, so it depends on defaultItem
 * handing back the Store's own object. The course test follows the ExoPlayer position and play
 * state from the inline player to FullscreenVideoActivity and back through an activity result. row
 * lays out the RecyclerView by hand, because Robolectric does not, and player waits until a
 * PlayerView has its player.
 */
package pub.rh.rhai.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.rh.rhai.Harness.awaitStarted;
import static pub.rh.rhai.Harness.context;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.nextStarted;
import static pub.rh.rhai.Harness.texts;
import static pub.rh.rhai.Harness.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import pub.rh.rhai.Harness;
import pub.rh.rhai.R;
import pub.rh.rhai.ui.learningresource.FullscreenVideoActivity;
import pub.rh.rhai.ui.learningresource.LearningMaterialActivity;
import pub.rh.rhai.ui.learningresource.LearningMaterialDetailActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseActivity;
import pub.rh.rhai.ui.learningresource.MicroCourseDetailActivity;
import pub.rh.rhai.util.MicroCourseExoPlayerFactory;

/** J25 micro courses with inline and fullscreen video, J26 study materials. */
@RunWith(RobolectricTestRunner.class)
public class CourseMaterialJobsTest {

    @Before
    public void setUp() {
        Harness.reset();
        Harness.signIn();
    }

    /** The seed item of the list that is still on its default content. */
    private static JsonObject defaultItem(String list) {
        // Returns the first seed item whose flag is true, found under the Store's lock. Later
        // reads of the returned object happen outside the lock.
        Store store = Harness.server().store();
        synchronized (store) {
            for (JsonObject o : store.seedList(list))
                if (o.has("isUsingDefaultContent") && o.get("isUsingDefaultContent").getAsBoolean()) return o;
        }
        // Thrown when every item in the seed list has already left its default content, or when
        // none has the flag.
        throw new AssertionError("no default-content item in " + list);
    }

    /** The laid-out row whose title view shows this text. */
    private static View row(Activity a, int listId, int titleId, String title) {
        RecyclerView list = a.findViewById(listId);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // With exact measure specs of 1080 by 20000 px, the rows that fit are bound as child
        // views. A row lower than 20000 px would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are matched on the exact text of their title view.
            if (title.equals(texts(v, titleId))) return v;
        }
        throw new AssertionError("no row " + title);
    }

    private static ExoPlayer player(Activity a, int playerViewId) {
        PlayerView view = a.findViewById(playerViewId);
        // The player is attached later than the view, so the test polls until getPlayer returns
        // one.
        waitUntil(() -> view.getPlayer() != null);
        return (ExoPlayer) view.getPlayer();
    }

    private static String uri(ExoPlayer player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void courseListUpdatesDefaultContentThenPlaysInlineAndFullscreen() {
        JsonObject seed = defaultItem("microCourses");
        long id = seed.get("id").getAsLong();
        MicroCourseActivity list = launch(MicroCourseActivity.class);
        View row = row(list, R.id.recycler_view_courses, R.id.text_course_title, seed.get("courseTitle").getAsString());
        // The row shows the duration as minutes and seconds, and for this seed item that reads 12
        // minutes 0 seconds.
        assertEquals("12分0秒", texts(row, R.id.text_duration));
        ImageView thumb = row.findViewById(R.id.image_thumbnail);
        assertEquals(R.drawable.bg_image_placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        row.performClick();
        Intent started = awaitStarted(MicroCourseDetailActivity.class);
        // Opening a row turns off the default-content flag on the server before the detail screen
        // starts.
        assertFalse(seed.get("isUsingDefaultContent").getAsBoolean());
        MicroCourseDetailActivity detail = launch(MicroCourseDetailActivity.class, started);
        ExoPlayer inline = player(detail, R.id.player_view);
        // The URL is the server base, then "media/course-", the id and ".mp4". For id 3 that ends
        // in media/course-3.mp4.
        String url = Harness.server().baseUrl() + "media/course-" + id + ".mp4";
        assertEquals(url, uri(inline));
        assertEquals("申论归纳概括精讲", texts(detail, R.id.text_course_title));
        // The stand-in's video, as long as the course, loads and plays.
        waitUntil(() -> inline.getPlaybackState() == Player.STATE_READY);
        // ExoPlayer reports duration in milliseconds, so the seed's seconds are multiplied by
        // 1000.
        assertEquals(seed.get("durationSeconds").getAsLong() * 1000, inline.getDuration());
        assertTrue(MicroCourseExoPlayerFactory.isPlaying(inline));
        assertFalse(ShadowToast.showedToast("视频播放失败，请稍后重试"));

        // The user pauses, drags to 5 s, then goes fullscreen: it starts there, paused as well.
        inline.pause();
        inline.seekTo(5000);
        detail.findViewById(R.id.btn_fullscreen).performClick();
        Intent request = nextStarted(FullscreenVideoActivity.class);
        // The defaults are -1 and true, so a missing extra fails the check instead of passing by
        // chance.
        assertEquals(5000, request.getIntExtra(FullscreenVideoActivity.EXTRA_POSITION, -1));
        assertFalse(request.getBooleanExtra(FullscreenVideoActivity.EXTRA_WAS_PLAYING, true));
        FullscreenVideoActivity full = launch(FullscreenVideoActivity.class, request);
        ExoPlayer big = player(full, R.id.fullscreen_player_view);
        assertEquals(url, uri(big));
        waitUntil(() -> big.getPlaybackState() == Player.STATE_READY);
        // The fullscreen player starts from the handed-over 5000 ms and stays paused, because the
        // inline player was paused.
        assertEquals(5000, big.getCurrentPosition());
        assertFalse(big.getPlayWhenReady());

        // Paused at 8 s in fullscreen, then back: inline resumes at 8 s, paused.
        big.pause();
        big.seekTo(8000);
        full.findViewById(R.id.btn_exit_fullscreen).performClick();
        assertTrue(full.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        // Robolectric does not route results between activities, so the fullscreen result intent
        // is given to the detail screen by hand, with the original request.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        assertEquals(8000, inline.getCurrentPosition());
        assertFalse(inline.getPlayWhenReady());
    }

    @Test
    public void materialListUpdatesDefaultContentThenShowsItAndRecordsTheDownload() {
        JsonObject seed = defaultItem("materials");
        // The count before the visit, taken as 0 if the seed item has no downloadCount.
        int downloads = seed.has("downloadCount") ? seed.get("downloadCount").getAsInt() : 0;
        LearningMaterialActivity list = launch(LearningMaterialActivity.class);
        row(list, R.id.recycler_view_materials, R.id.text_material_title, seed.get("materialTitle").getAsString())
                .performClick();
        Intent started = awaitStarted(LearningMaterialDetailActivity.class);
        assertFalse(seed.get("isUsingDefaultContent").getAsBoolean());

        LearningMaterialDetailActivity detail = launch(LearningMaterialDetailActivity.class, started);
        waitUntil(() -> texts(detail, R.id.text_content).length() > 0);
        assertEquals("申论真题解析", texts(detail, R.id.text_material_title));
        assertEquals("分类：真题解析", texts(detail, R.id.text_category));
        assertTrue(texts(detail, R.id.text_content).startsWith("1. "));
        assertEquals(seed.get("content").getAsString(), texts(detail, R.id.text_content));
        // Opening the material adds one to its downloadCount on the server. The seed object is
        // read again until it shows the new value.
        waitUntil(() -> seed.has("downloadCount") && seed.get("downloadCount").getAsInt() == downloads + 1);
    }

    @Test
    public void fullscreenWithoutUrlClosesAtOnceWithoutResult() {
        // Only a title is given and no video URL, so the activity finishes in onCreate.
        FullscreenVideoActivity full = launch(FullscreenVideoActivity.class,
                new Intent(context(), FullscreenVideoActivity.class).putExtra(FullscreenVideoActivity.EXTRA_TITLE, "微课"));
        assertTrue(full.isFinishing());
        assertEquals("视频地址无效", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());
        // A cancelled close carries no result intent, so the caller gets no position back.
        assertNull(shadowOf(full).getResultIntent());
    }

    @Test
    public void courseListOfASubjectWithoutCoursesShowsTheEmptyText() {
        // The subject extra filters the course list, and this subject has no courses.
        MicroCourseActivity list = launch(MicroCourseActivity.class,
                new Intent(context(), MicroCourseActivity.class).putExtra("subject", "公共基础知识"));
        // The progress bar hides once the reply arrives, and only after that is the empty text
        // checked.
        waitUntil(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_empty).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view_courses)).getAdapter().getItemCount());
    }
}
