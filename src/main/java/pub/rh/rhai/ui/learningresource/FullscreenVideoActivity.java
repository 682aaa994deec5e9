/*
 * Plays one video in a landscape, screen-on, immersive window and hands the playback position and
 * playing state back to the activity that launched it. onCreate reads the URL, title, start
 * position and play flag from the launching Intent, finishing at once if the URL is empty, then
 * wires the views, hides the system bars and builds the player. The exit button, the back press
 * and the end of playback all go through finishWithResult, which pauses the player, packs the
 * result and finishes. onPause only pauses, and onDestroy detaches and releases the player.
 */
package pub.rh.rhai.ui.learningresource;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import pub.rh.rhai.R;
import pub.rh.rhai.util.MicroCourseExoPlayerFactory;

public class FullscreenVideoActivity extends AppCompatActivity {

    /**
     * The result keys use the same strings as the matching launch extras, so a caller reads back
     * its result under the same names it sent.
     */
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_WAS_PLAYING = "wasPlaying";
    public static final String RESULT_POSITION = "position";
    public static final String RESULT_WAS_PLAYING = "wasPlaying";

    private PlayerView playerView;
    private ProgressBar loading;
    private View topBar;
    private ExoPlayer player;

    private String videoUrl;
    private long startPosition;
    /**
     * Defaults to playing, and getBooleanExtra in onCreate keeps that default when the launching
     * Intent has no EXTRA_WAS_PLAYING.
     */
    private boolean startPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fullscreen_video);

        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The position is read as an int and clamped at zero, so a passed value of -500 starts
        // playback at 0 ms, while 90000 starts at 90 s.
        startPosition = Math.max(0, getIntent().getIntExtra(EXTRA_POSITION, 0));
        startPlaying = getIntent().getBooleanExtra(EXTRA_WAS_PLAYING, true);
        // A missing or empty URL ends the activity before any view lookup or player creation, so
        // playerView and player stay null; onDestroy null-checks both for this path.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        playerView = findViewById(R.id.fullscreen_player_view);
        loading = findViewById(R.id.fullscreen_loading);
        topBar = findViewById(R.id.fullscreen_top_bar);
        TextView titleView = findViewById(R.id.fullscreen_title);
        ImageButton exitButton = findViewById(R.id.btn_exit_fullscreen);

        titleView.setText(TextUtils.isEmpty(title) ? "全屏播放" : title);
        exitButton.setOnClickListener(v -> finishWithResult());
        // Ties the top bar to the player controls, so the title and exit button appear and hide
        // together with them.
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (topBar != null) {
                topBar.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
        });

        // Immersive mode is applied before the player is built, so the video is laid out full
        // screen from the first frame.
        enterImmersiveMode();
        setupPlayer();
    }

    private void enterImmersiveMode() {
        // Letting the content draw behind the system bars, then hiding them, gives the full
        // screen; with the swipe behavior a swipe shows the bars only briefly.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // The cutout mode exists only from API 28 (P); short-edges mode lets the video extend into
        // a display cutout on the short edges in landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    private void setupPlayer() {
        // The spinner is shown before the player exists, so it is visible until the first ready,
        // ended or error callback hides it.
        loading.setVisibility(View.VISIBLE);
        player = MicroCourseExoPlayerFactory.create(this);
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Buffering shows the spinner, while ready and ended hide it; the idle state
                // leaves it as it is.
                if (playbackState == Player.STATE_BUFFERING) {
                    loading.setVisibility(View.VISIBLE);
                } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                    loading.setVisibility(View.GONE);
                }
                // Reaching the end closes the screen through the same path as the exit button, so
                // the caller still gets a position and playing flag.
                if (playbackState == Player.STATE_ENDED) {
                    finishWithResult();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                loading.setVisibility(View.GONE);
                Toast.makeText(FullscreenVideoActivity.this, "全屏播放失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
        // The listener is attached before prepareUri is called, so the first buffering and ready
        // changes already reach it.
        MicroCourseExoPlayerFactory.prepareUri(player, videoUrl, startPosition, startPlaying);
        playerView.showController();
        // The top bar is shown directly here together with the controller.
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Position and playing state are read before the pause below, so the returned flag
        // describes playback as it was when the user left.
        long position = MicroCourseExoPlayerFactory.safePosition(player);
        boolean wasPlaying = MicroCourseExoPlayerFactory.isPlaying(player);
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // The position is narrowed to int to match the int extra that onCreate reads, so the
        // caller can pass it straight back in.
        data.putExtra(RESULT_POSITION, (int) position);
        data.putExtra(RESULT_WAS_PLAYING, wasPlaying);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time the window regains focus, so system bars revealed
        // while focus was elsewhere are hidden again.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground only pauses playback; the player is kept and released in
        // onDestroy.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached before the player is released, then the field is nulled so later
        // calls see no player.
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
