/*
 * Shows the logged-in user's weekly reports in a pull-to-refresh list and opens a detail screen
 * for a chosen report. onCreate binds the views, toolbar and list, then checkLoginState reads the
 * token and user from shared preferences into authToken and userId and starts the first load. The
 * pull-down gesture reuses the same loader. loadWeeklyReports sends an asynchronous request, and
 * its callback clears both loading indicators and hands the returned list to the adapter. Tapping
 * a row's button serializes that report to JSON and starts WeeklyReportDetailActivity with it.
 */
package pub.rh.rhai.ui.weeklyreport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.WeeklyReport;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeeklyReportActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewReports;
    private WeeklyReportAdapter reportAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;

    /**
     * Holds the full Authorization header value, always carrying the "Bearer " prefix once set;
     * together with userId it stays null until checkLoginState succeeds, and loadWeeklyReports
     * returns immediately while either is null.
     */
    private String authToken;
    private Long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report);

        initViews();
        setupToolbar();
        setupRecyclerView();
        // Must run last: it can call loadWeeklyReports, which touches progressBar, swipeRefresh
        // and reportAdapter, all assigned by the three calls above.
        checkLoginState();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerViewReports = findViewById(R.id.recycler_view_reports);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        textEmpty = findViewById(R.id.text_empty);
        progressBar = findViewById(R.id.progress_bar);

        // A pull-down re-fetches the whole list through the same path as the first load.
        swipeRefresh.setOnRefreshListener(this::loadWeeklyReports);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("学习周报");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        recyclerViewReports.setLayoutManager(new LinearLayoutManager(this));
        reportAdapter = new WeeklyReportAdapter();
        // The adapter calls back with the report bound to the row whose button was pressed.
        reportAdapter.setOnItemClickListener(this::showReportDetail);
        recyclerViewReports.setAdapter(reportAdapter);
    }

    private void checkLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // Adds the prefix only when it is missing: a stored "abc" becomes "Bearer abc", one
        // already starting with "Bearer " is kept as is, and a null token yields just the prefix.
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }
        authToken = token;

        User user = SharedPreferencesUtil.getUser(this);
        // finish() followed by return ensures loadWeeklyReports never runs without a user id.
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        userId = user.getId();

        loadWeeklyReports();
    }

    private void loadWeeklyReports() {
        if (authToken == null || userId == null) return;

        // Both indicators are shown here, and every branch of the callback below hides them again.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);

        // enqueue runs the call off the main thread; Retrofit on Android delivers the callback on
        // the main thread, so the callback can touch views directly.
        RetrofitClient.getInstance().getApiService()
                .getUserWeeklyReports(authToken, userId)
                .enqueue(new Callback<ApiResponse<List<WeeklyReport>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<WeeklyReport>>> call, Response<ApiResponse<List<WeeklyReport>>> response) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<WeeklyReport>> result = response.body();
                            // An empty list is still passed on, which clears old rows and shows
                            // the empty text. When the server reports failure, the previous rows
                            // stay and only its message is toasted.
                            if (result.isSuccess() && result.getData() != null) {
                                reportAdapter.updateReports(result.getData());
                                textEmpty.setVisibility(result.getData().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                Toast.makeText(WeeklyReportActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Reached for a non-2xx HTTP status or a response with no body.
                            Toast.makeText(WeeklyReportActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<WeeklyReport>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(WeeklyReportActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        Log.e("WeeklyReportActivity", "网络连接失败: " + t.getMessage(), t);
                    }
                });
    }

    private void showReportDetail(WeeklyReport report) {
        Intent intent = new Intent(this, WeeklyReportDetailActivity.class);
        // The report travels as a JSON string under the key "report", which
        // WeeklyReportDetailActivity reads and parses back with Gson, so the key must match on
        // both sides.
        intent.putExtra("report", new Gson().toJson(report));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow is also handled by the toolbar's navigation listener; both simply close
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
