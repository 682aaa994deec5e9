/*
 * Shows one micro course and plays its video inline with an ExoPlayer built by
 * MicroCourseExoPlayerFactory. onCreate validates the id, loadCourse fetches the course, and
 * showCourse fills the texts. showCourse creates the player only when the video URL is non-empty,
 * so player can stay null and each later use checks for that. Fullscreen is a round trip:
 * openFullscreen pauses inline playback and passes URL, title, position and play state out, and
 * onActivityResult seeks back and restores the play state. onPause pauses the player and onDestroy
 * detaches and releases it.
 */
package pub.rh.rhai.ui.learningresource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import pub.rh.rhai.R;
import pub.rh.rhai.model.MicroCourse;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.MicroCourseExoPlayerFactory;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微课详情页面
 * Loads one course by the "courseId" extra and plays its video inline. The fullscreen button hands
 * position and play state to FullscreenVideoActivity and resumes from what it returns.
 */
public class MicroCourseDetailActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the fullscreen result; nothing else reads it.
     */
    private static final int REQUEST_FULLSCREEN = 3101;

    private PlayerView playerView;
    private ProgressBar videoLoading;
    private TextView textTitle;
    private TextView textDescription;
    /**
     * Created in showCourse and released and nulled in onDestroy. It is null before the course
     * loads and stays null when the course has no video URL.
     */
    private ExoPlayer player;
    /**
     * Read by openFullscreen. Both this and courseTitle stay null until a course is shown.
     */
    private String videoUrl;
    private String courseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("微课详情");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        playerView = findViewById(R.id.player_view);
        videoLoading = findViewById(R.id.video_loading);
        textTitle = findViewById(R.id.text_course_title);
        textDescription = findViewById(R.id.text_course_description);
        findViewById(R.id.btn_fullscreen).setOnClickListener(v -> openFullscreen());

        // Callers put a Long (possibly null) or a long; both read back here, a missing one as -1.
        long courseId = getIntent().getLongExtra("courseId", -1);
        if (courseId <= 0) {
            Toast.makeText(this, "课程ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadCourse(courseId);
    }

    private void loadCourse(long courseId) {
        // The header is built on each call. A stored token without the "Bearer " prefix gets it,
        // and a null token stays null.
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        RetrofitClient.getInstance().getApiService().getMicroCourseById(token, courseId).enqueue(new Callback<ApiResponse<MicroCourse>>() {
            @Override
            public void onResponse(Call<ApiResponse<MicroCourse>> call, Response<ApiResponse<MicroCourse>> response) {
                // A reply that arrives after the page started closing is dropped, so no player is
                // created for a page on its way out.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // An HTTP error status or an empty body gives the generic toast. A non-200 code or
                // missing data shows the server's message.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<MicroCourse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        showCourse(apiResponse.getData());
                    } else {
                        Toast.makeText(MicroCourseDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MicroCourseDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<MicroCourse>> call, Throwable t) {
                if (!isFinishing() && !isDestroyed()) {
                    Toast.makeText(MicroCourseDetailActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showCourse(MicroCourse course) {
        courseTitle = course.getCourseTitle();
        textTitle.setText(TextUtils.isEmpty(courseTitle) ? "微课" : courseTitle);
        textDescription.setText(course.getCourseDescription());
        videoUrl = course.getVideoUrl();
        // Without a URL the title and description still show, but no player is created, so the
        // listener and the prepare step below never run.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        player = MicroCourseExoPlayerFactory.create(this);
        playerView.setPlayer(player);
        // The spinner tracks buffering only: every other state hides it, and an error hides it
        // before the toast appears.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                videoLoading.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                videoLoading.setVisibility(View.GONE);
                Toast.makeText(MicroCourseDetailActivity.this, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        MicroCourseExoPlayerFactory.prepareUri(player, videoUrl, 0, true);
    }

    /**
     * With no video loaded yet, FullscreenVideoActivity itself reports the empty URL and closes.
     */
    private void openFullscreen() {
        long position = MicroCourseExoPlayerFactory.safePosition(player);
        // A video that ended inline starts over: at its end, fullscreen would close at once.
        if (player != null && player.getPlaybackState() == Player.STATE_ENDED) {
            position = 0;
        }
        Intent intent = new Intent(this, FullscreenVideoActivity.class);
        intent.putExtra(FullscreenVideoActivity.EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(FullscreenVideoActivity.EXTRA_TITLE, courseTitle);
        // FullscreenVideoActivity reads the position with getIntExtra, so it must be an int.
        intent.putExtra(FullscreenVideoActivity.EXTRA_POSITION, (int) position);
        intent.putExtra(FullscreenVideoActivity.EXTRA_WAS_PLAYING, MicroCourseExoPlayerFactory.isPlaying(player));
        if (player != null) {
            // Inline playback is paused so it does not keep running under the fullscreen page. The
            // play state was captured on the line above, before this pause changes it.
            player.setPlayWhenReady(false);
        }
        startActivityForResult(intent, REQUEST_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Inline playback continues where fullscreen stopped, playing only if it was playing there.
        if (requestCode == REQUEST_FULLSCREEN && resultCode == RESULT_OK && data != null && player != null) {
            // A missing position falls back to 0, the start of the video.
            player.seekTo(data.getIntExtra(FullscreenVideoActivity.RESULT_POSITION, 0));
            player.setPlayWhenReady(data.getBooleanExtra(FullscreenVideoActivity.RESULT_WAS_PLAYING, false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this page restarts playback on return, so after a pause the video stays
        // paused unless the fullscreen result sets it playing.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached before release so it never holds a released player.
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (player != null) {
            // Nulling the field right after release makes every later null check skip the released
            // player.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
