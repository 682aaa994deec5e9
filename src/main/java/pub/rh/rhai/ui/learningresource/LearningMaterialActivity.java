/*
 * Shows the list of learning materials for a logged-in user and opens a detail screen when one is
 * tapped. onCreate binds the views, sets the toolbar and list, then checkLoginState either
 * finishes the activity or builds a Bearer header into authToken and starts the first load.
 * loadMaterials is shared by that first load and pull-to-refresh, and fills the adapter from the
 * API response. A tap goes to openMaterialDetail, which first asks the server to update the
 * content of materials flagged as using default content, then opens LearningMaterialDetailActivity
 * whatever the update returns.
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
import pub.rh.rhai.model.LearningMaterial;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearningMaterialActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewMaterials;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;

    private LearningMaterialAdapter materialAdapter;
    /**
     * Holds the full Authorization header value; it stays null when the user is not logged in, and
     * every request path checks it first.
     */
    private String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_material);

        initViews();
        setupToolbar();
        setupRecyclerView();
        checkLoginState();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerViewMaterials = findViewById(R.id.recycler_view_materials);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        textEmpty = findViewById(R.id.text_empty);
        progressBar = findViewById(R.id.progress_bar);

        // Pull-to-refresh reuses loadMaterials, which returns at once while authToken is null, so
        // a pull on a screen that is finishing sends no request.
        swipeRefresh.setOnRefreshListener(this::loadMaterials);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("精华资料库");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecyclerView() {
        recyclerViewMaterials.setLayoutManager(new LinearLayoutManager(this));
        materialAdapter = new LearningMaterialAdapter();
        materialAdapter.setOnItemClickListener(this::openMaterialDetail);
        recyclerViewMaterials.setAdapter(materialAdapter);
    }

    private void checkLoginState() {
        // A user who is not logged in gets a toast and the activity finishes before authToken is
        // set, so no request is sent.
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // Adds the Bearer prefix only when it is missing, so "abc" becomes "Bearer abc" and
        // "Bearer abc" stays unchanged; a null token becomes "Bearer " followed by nothing.
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token == null ? "" : token);
        }
        authToken = token;
        loadMaterials();
    }

    private void loadMaterials() {
        if (authToken == null) return;

        progressBar.setVisibility(View.VISIBLE);
        // Both the progress bar and the refresh spinner are turned on, and both response paths
        // turn both off again.
        swipeRefresh.setRefreshing(true);

        RetrofitClient.getInstance()
                .getApiService()
                .getLearningMaterials(authToken, null, null)
                .enqueue(new Callback<ApiResponse<List<LearningMaterial>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<LearningMaterial>>> call,
                                           Response<ApiResponse<List<LearningMaterial>>> response) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // The list is replaced only when the HTTP call succeeds, the body is
                        // present, its success flag is set and the data is non-null; any other
                        // response hides the spinners and leaves the current list and empty text
                        // as they were.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<LearningMaterial>> apiResponse = response.body();
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                materialAdapter.updateMaterials(apiResponse.getData());
                                // The empty message appears only for a successful, empty list, so
                                // three returned items hide it and zero items show it.
                                textEmpty.setVisibility(apiResponse.getData().isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<LearningMaterial>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // A network failure keeps the last loaded list on screen and shows only a
                        // toast, with the exception logged under the activity name.
                        Toast.makeText(LearningMaterialActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                        Log.e("LearningMaterialActivity", "网络连接失败: " + t.getMessage(), t);
                    }
                });
    }

    private void openMaterialDetail(LearningMaterial material) {
        // The flag is a Boolean object, so it is checked for null before unboxing; a null or false
        // value skips the update call and opens the detail page directly.
        if (material.getIsUsingDefaultContent() != null && material.getIsUsingDefaultContent()) {
            updateMaterialContent(material);
        } else {
            openMaterialDetailPage(material.getId());
        }
    }

    /**
     * 内容更新功能
     * 请求服务端更新资料内容，无论结果如何都会打开详情页
     */
    private void updateMaterialContent(LearningMaterial material) {
        // Without a token or an id no update can be requested, so the detail page opens straight
        // away, passing the id even when it is null.
        if (authToken == null || material.getId() == null) {
            openMaterialDetailPage(material.getId());
            return;
        }

        // Only the progress bar is shown here, not the refresh spinner, because this request is
        // not a list reload.
        progressBar.setVisibility(View.VISIBLE);
        
        RetrofitClient.getInstance()
                .getApiService()
                .updateLearningMaterialContent(authToken, material.getId())
                .enqueue(new Callback<ApiResponse<LearningMaterial>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<LearningMaterial>> call, 
                                           Response<ApiResponse<LearningMaterial>> response) {
                        progressBar.setVisibility(View.GONE);
                        
                        // Every outcome of the update call, whether a success, a server-side
                        // failure, an HTTP error or a network failure, ends in
                        // openMaterialDetailPage with the same id; only the toast differs.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<LearningMaterial> apiResponse = response.body();
                            if (apiResponse.isSuccess()) {
                                // 更新成功，打开详情页
                                openMaterialDetailPage(material.getId());
                            } else {
                                // 更新失败，提示用户并打开详情页（显示默认内容）
                                Toast.makeText(LearningMaterialActivity.this, 
                                        "更新内容失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                                openMaterialDetailPage(material.getId());
                            }
                        } else {
                            // 更新失败，提示用户并打开详情页（显示默认内容）
                            Toast.makeText(LearningMaterialActivity.this, 
                                    "更新内容失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                            openMaterialDetailPage(material.getId());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<LearningMaterial>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // 网络错误，打开详情页（显示默认内容）
                        Toast.makeText(LearningMaterialActivity.this, 
                                "网络连接失败，将显示默认内容", Toast.LENGTH_SHORT).show();
                        openMaterialDetailPage(material.getId());
                    }
                });
    }

    private void openMaterialDetailPage(Long materialId) {
        Intent intent = new Intent(this, LearningMaterialDetailActivity.class);
        // The id is passed as a boxed Long extra under the key "materialId", which
        // LearningMaterialDetailActivity reads.
        intent.putExtra("materialId", materialId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item finishes the activity in the same way as the toolbar navigation
        // click set in setupToolbar.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
