/*
 * Shows the signed-in user's recommended courses from the server in a list, and lets the user open
 * a course link, mark a course completed, or ask the server to generate new recommendations.
 * onCreate binds the views, toolbar and list, then checkLoginState fills authToken and userId, and
 * that starts the first load. Every network method returns early while those two fields are null.
 * After a successful mark-complete or generate call, loadRecommendedCourses runs again, so the
 * list shows the server's state rather than being patched locally. The Retrofit callbacks update
 * views and show toasts directly.
 */
package pub.rh.rhai.ui.recommendedcourse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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
import pub.rh.rhai.model.RecommendedCourse;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐课程页面：显示个性化推荐的课程列表
 */
public class RecommendedCourseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewCourses;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;

    /**
     * Created in setupRecyclerView; loadRecommendedCourses writes into it, so it must exist before
     * the first load starts.
     */
    private RecommendedCourseAdapter courseAdapter;
    /**
     * Set only by checkLoginState and always starts with "Bearer " once set; null before that.
     */
    private String authToken;
    /**
     * Set only when the stored user has a non-null id; otherwise the activity finishes.
     */
    private Long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_course);

        // Order matters: initViews assigns the views the later steps use, and setupRecyclerView
        // creates the adapter before checkLoginState can start a load whose callback calls
        // courseAdapter.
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

        // A pull-to-refresh reruns the same loader as the first load.
        swipeRefresh.setOnRefreshListener(this::loadRecommendedCourses);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回箭头
            getSupportActionBar().setDisplayShowHomeEnabled(true); // 显示返回图标
            getSupportActionBar().setTitle("推荐课程");
        }

        // Both the navigation click here and android.R.id.home in onOptionsItemSelected close the
        // screen.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        recyclerViewCourses.setLayoutManager(new LinearLayoutManager(this));
        courseAdapter = new RecommendedCourseAdapter();

        courseAdapter.setOnItemClickListener(new RecommendedCourseAdapter.OnItemClickListener() {
            @Override
            public void onStartClick(RecommendedCourse course) {
                openCourse(course);
            }

            @Override
            public void onCompleteClick(RecommendedCourse course) {
                markAsCompleted(course);
            }
        });

        recyclerViewCourses.setAdapter(courseAdapter);
    }

    /**
     * Closes the screen with a toast if the user is not logged in or the stored user has no id;
     * otherwise it prepares the credentials and starts the first load.
     */
    private void checkLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String rawToken = SharedPreferencesUtil.getToken(this);
        // Adds the prefix only when it is missing: "abc" becomes "Bearer abc", "Bearer abc" is
        // kept as is, and null becomes the bare prefix.
        authToken = rawToken == null || !rawToken.startsWith("Bearer ")
                ? "Bearer " + (rawToken == null ? "" : rawToken) : rawToken;
        
        User user = SharedPreferencesUtil.getUser(this);
        if (user != null && user.getId() != null) {
            userId = user.getId();
            loadRecommendedCourses();
        } else {
            Toast.makeText(this, "用户信息缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadRecommendedCourses() {
        // Also guards the swipe listener, which can fire before the credentials are set.
        if (authToken == null || userId == null) return;

        // Shows both indicators; every callback path below hides both again.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);

        RetrofitClient.getInstance().getApiService()
                .getUserRecommendations(authToken, userId)
                .enqueue(new Callback<ApiResponse<List<RecommendedCourse>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<RecommendedCourse>>> call, Response<ApiResponse<List<RecommendedCourse>>> response) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // There are two levels of success: an HTTP success with a body, then the
                        // API's own isSuccess flag with non-null data. On any failure the adapter
                        // keeps its previous rows.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<RecommendedCourse>> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                courseAdapter.updateCourses(apiResponse.getData());
                                // The empty label is shown only for a successful but empty list;
                                // on errors its visibility is left as it was.
                                textEmpty.setVisibility(apiResponse.getData().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                Toast.makeText(RecommendedCourseActivity.this, 
                                    apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RecommendedCourseActivity.this, 
                                "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<RecommendedCourse>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(RecommendedCourseActivity.this, 
                            "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        Log.e("RecommendedCourseActivity", "网络连接失败: " + t.getMessage(), t);
                    }
                });
    }

    private void openCourse(RecommendedCourse course) {
        // TextUtils.isEmpty treats both null and "" as missing, so no intent is built for either.
        if (TextUtils.isEmpty(course.getCourseUrl())) {
            Toast.makeText(this, "课程链接暂不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        // startActivity throws ActivityNotFoundException when no app can handle the URI; catching
        // Exception turns that into a toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(course.getCourseUrl()));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开课程链接", Toast.LENGTH_SHORT).show();
        }
    }

    private void markAsCompleted(RecommendedCourse course) {
        // No progress indicator is shown for this call, and an HTTP error or empty body produces
        // no message.
        if (authToken == null || course.getId() == null) return;

        RetrofitClient.getInstance().getApiService()
                .markCourseAsCompleted(authToken, course.getId())
                .enqueue(new Callback<ApiResponse<RecommendedCourse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<RecommendedCourse>> call, Response<ApiResponse<RecommendedCourse>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<RecommendedCourse> apiResponse = response.body();
                            if (apiResponse.isSuccess()) {
                                Toast.makeText(RecommendedCourseActivity.this, 
                                    "标记完成成功", Toast.LENGTH_SHORT).show();
                                // Refetches the whole list so the completed flag comes from the
                                // server instead of changing the local item.
                                loadRecommendedCourses(); // 刷新列表
                            } else {
                                Toast.makeText(RecommendedCourseActivity.this, 
                                    apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<RecommendedCourse>> call, Throwable t) {
                        Toast.makeText(RecommendedCourseActivity.this, 
                            "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recommended_course, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in setupToolbar.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_generate) {
            generateRecommendations();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to build new recommendations, then reloads the list on success.
     */
    private void generateRecommendations() {
        if (authToken == null || userId == null) return;

        // Only the progress bar is shown here; the swipe spinner appears when the reload after
        // success starts.
        progressBar.setVisibility(View.VISIBLE);
        
        RetrofitClient.getInstance().getApiService()
                .generateRecommendations(authToken, userId)
                .enqueue(new Callback<ApiResponse<List<RecommendedCourse>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<RecommendedCourse>>> call, Response<ApiResponse<List<RecommendedCourse>>> response) {
                        progressBar.setVisibility(View.GONE);

                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<RecommendedCourse>> apiResponse = response.body();
                            if (apiResponse.isSuccess()) {
                                Toast.makeText(RecommendedCourseActivity.this, 
                                    "生成推荐课程成功", Toast.LENGTH_SHORT).show();
                                loadRecommendedCourses(); // 刷新列表
                            } else {
                                Toast.makeText(RecommendedCourseActivity.this, 
                                    apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RecommendedCourseActivity.this, 
                                "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<RecommendedCourse>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RecommendedCourseActivity.this, 
                            "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
