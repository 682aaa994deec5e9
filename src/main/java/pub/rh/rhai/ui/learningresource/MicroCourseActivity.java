/*
 * Shows the signed-in user's micro courses and opens a detail screen when one is tapped. onCreate
 * reads an optional subject filter, sets up the views, toolbar and list, and then checks login.
 * loadMicroCourses runs only after a token has been stored, and pull-to-refresh calls that same
 * method. A tap goes through playCourse, which either opens the detail screen directly or first
 * asks the server to update a course still on default content and then opens it whatever the
 * result. The network calls share authToken and subject.
 */
package pub.rh.rhai.ui.learningresource;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.MicroCourse;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 精讲微课主页面
 * 展示微课列表，点击微课进入详情页面
 */
public class MicroCourseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewCourses;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;

    /**
     * Created in setupRecyclerView, where the click listener is set before the adapter is attached
     * so each view holder picks it up.
     */
    private MicroCourseAdapter courseAdapter;
    /**
     * Set only in checkLoginState and stays null when the user is not logged in, which makes
     * loadMicroCourses return early.
     */
    private String authToken;
    /**
     * Null when the launching Intent has no "subject" extra; it is passed to the list request as
     * it is.
     */
    private String subject; // 学科筛选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_course);

        // 获取传递的学科参数（可选）
        subject = getIntent().getStringExtra("subject");

        // Order matters: views must be found before the toolbar and list are set up, and
        // checkLoginState comes last because it may start a load into those views or finish the
        // screen.
        initViews();
        setupToolbar();
        setupRecyclerView();
        checkLoginState();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerViewCourses = findViewById(R.id.recycler_view_courses);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        textEmpty = findViewById(R.id.text_empty);
        progressBar = findViewById(R.id.progress_bar);

        // A swipe reuses the initial load, so it re-fetches the whole list with the same token and
        // subject.
        swipeRefresh.setOnRefreshListener(this::loadMicroCourses);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("精讲微课");
        }
        // Both this navigation click and the home item in onOptionsItemSelected close the screen.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        recyclerViewCourses.setLayoutManager(new LinearLayoutManager(this));
        courseAdapter = new MicroCourseAdapter();
        courseAdapter.setOnItemClickListener(this::playCourse);
        recyclerViewCourses.setAdapter(courseAdapter);
    }

    private void checkLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            // finish does not end onCreate, so the return is what keeps the token unset and stops
            // the request.
            finish();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // Turns the stored token into a header value: "abc" becomes "Bearer abc", a value already
        // starting with "Bearer " is kept, and null becomes "Bearer " alone.
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }
        this.authToken = token;

        loadMicroCourses();
    }

    private void loadMicroCourses() {
        // Guards against a load, such as from a swipe, before checkLoginState has stored a token.
        if (authToken == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Both the spinner and the refresh indicator are shown here, and every callback path below
        // hides both.
        swipeRefresh.setRefreshing(true);

        RetrofitClient.getInstance().getApiService().getMicroCourses(authToken, subject, null).enqueue(new Callback<ApiResponse<List<MicroCourse>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<MicroCourse>>> call, Response<ApiResponse<List<MicroCourse>>> response) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                // Failure is checked at two levels: a bad HTTP status or a missing body gives a
                // generic message, while a body whose success flag is false shows the server's own
                // message. In both cases the current list and the empty view stay as they were.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<MicroCourse>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        courseAdapter.updateCourses(apiResponse.getData());
                        // The empty view appears only for a successful but empty list, for example
                        // a subject that has no courses.
                        textEmpty.setVisibility(apiResponse.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(MicroCourseActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MicroCourseActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<MicroCourse>>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Toast.makeText(MicroCourseActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                Log.e("MicroCourseActivity", "网络连接失败: " + t.getMessage(), t);
            }
        });
    }

    /**
     * 播放微课
     * 如果微课还在使用默认内容，先更新内容，然后打开详情页
     */
    private void playCourse(MicroCourse course) {
        // Checks for null first so that a missing flag counts as false instead of failing on
        // unboxing.
        if (course.getIsUsingDefaultContent() != null && course.getIsUsingDefaultContent()) {
            updateCourseContent(course);
        } else {
            openCourseDetail(course.getId());
        }
    }

    /**
     * 更新微课内容，无论结果如何都打开详情页
     */
    private void updateCourseContent(MicroCourse course) {
        // With no token or no id there is nothing to update, so the detail screen opens at once,
        // with a null id when the id is missing.
        if (authToken == null || course.getId() == null) {
            openCourseDetail(course.getId());
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().getApiService().updateMicroCourseContent(authToken, course.getId()).enqueue(new Callback<ApiResponse<MicroCourse>>() {
            @Override
            public void onResponse(Call<ApiResponse<MicroCourse>> call, Response<ApiResponse<MicroCourse>> response) {
                progressBar.setVisibility(View.GONE);

                // Only the success flag is read; the returned course is ignored and the detail
                // screen is opened by id. Every branch opens it, and the branches differ only in
                // the message shown.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<MicroCourse> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        // 内容更新成功，打开详情页
                        openCourseDetail(course.getId());
                    } else {
                        Toast.makeText(MicroCourseActivity.this, "更新内容失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                        openCourseDetail(course.getId());
                    }
                } else {
                    Toast.makeText(MicroCourseActivity.this, "更新内容失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                    openCourseDetail(course.getId());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<MicroCourse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MicroCourseActivity.this, "网络连接失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                openCourseDetail(course.getId());
            }
        });
    }

    /**
     * 打开微课详情页
     */
    private void openCourseDetail(Long courseId) {
        Intent intent = new Intent(this, MicroCourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button turned on by setDisplayHomeAsUpEnabled, and it closes
        // the screen just as the toolbar navigation listener does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
