/*
 * Shows one learning material. onCreate checks the id and builds the auth header once into
 * authToken, then loadMaterial fetches the record. A 200 reply with data fills title, category and
 * content through showMaterial and only then calls recordDownload, so a failed load records
 * nothing. Each callback first checks that the page is still alive, because replies can arrive
 * after the user has left.
 */
package pub.rh.rhai.ui.learningresource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;
import pub.rh.rhai.model.LearningMaterial;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习资料详情页面
 * Loads one material by the "materialId" extra and shows its text. Once it is shown, the download
 * is recorded on the server; that call's outcome is not shown.
 */
public class LearningMaterialDetailActivity extends AppCompatActivity {

    /**
     * Both outcomes of loadMaterial hide it again; recordDownload never touches it.
     */
    private ProgressBar progressBar;
    /**
     * The header value shared by both requests. It is null when no token is stored and is then
     * passed on as it is.
     */
    private String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_material_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("资料详情");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progress_bar);

        // Callers put a Long (possibly null) or a long; both read back here, a missing one as -1.
        long materialId = getIntent().getLongExtra("materialId", -1);
        // Zero and negative ids are rejected along with the missing-extra value -1, and the page
        // closes before any request is sent.
        if (materialId <= 0) {
            Toast.makeText(this, "资料ID无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        authToken = SharedPreferencesUtil.getToken(this);
        // A token that already starts with "Bearer " is kept as it is; any other gets the prefix,
        // so abc becomes "Bearer abc".
        if (authToken != null && !authToken.startsWith("Bearer ")) {
            authToken = "Bearer " + authToken;
        }
        loadMaterial(materialId);
    }

    private void loadMaterial(long materialId) {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().getApiService().getLearningMaterialById(authToken, materialId).enqueue(new Callback<ApiResponse<LearningMaterial>>() {
            @Override
            public void onResponse(Call<ApiResponse<LearningMaterial>> call, Response<ApiResponse<LearningMaterial>> response) {
                // A reply that reaches a closing page is dropped, so no view or toast is touched
                // after that point.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // An HTTP error status or an empty body gives the generic toast. A body whose code
                // isn't 200, or that has no data, shows the server's own message instead.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<LearningMaterial> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        showMaterial(apiResponse.getData());
                        recordDownload(materialId);
                    } else {
                        Toast.makeText(LearningMaterialDetailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LearningMaterialDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<LearningMaterial>> call, Throwable t) {
                if (!isFinishing() && !isDestroyed()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(LearningMaterialDetailActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An empty or missing title or category falls back to a fixed label; the content is shown as
     * sent.
     */
    private void showMaterial(LearningMaterial material) {
        ((TextView) findViewById(R.id.text_material_title)).setText(
                TextUtils.isEmpty(material.getMaterialTitle()) ? "资料" : material.getMaterialTitle());
        ((TextView) findViewById(R.id.text_category)).setText(
                "分类：" + (TextUtils.isEmpty(material.getCategory()) ? "未分类" : material.getCategory()));
        ((TextView) findViewById(R.id.text_content)).setText(material.getContent());
    }

    /**
     * Runs once per successful load, so each opening of this page that loads the material records
     * one more download.
     */
    private void recordDownload(long materialId) {
        RetrofitClient.getInstance().getApiService().recordDownload(authToken, materialId).enqueue(new Callback<ApiResponse<LearningMaterial>>() {
            @Override
            public void onResponse(Call<ApiResponse<LearningMaterial>> call, Response<ApiResponse<LearningMaterial>> response) {
                // 静默记录：不影响资料展示
            }

            @Override
            public void onFailure(Call<ApiResponse<LearningMaterial>> call, Throwable t) {
            }
        });
    }
}
