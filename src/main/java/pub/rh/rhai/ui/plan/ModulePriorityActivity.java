/*
 * Lets the user reorder the learning modules of one study plan and send that order to the server.
 * onCreate checks the plan id and the stored token, then connects a draggable list to
 * ModulePriorityAdapter, and loadData fetches the modules and a suggested order. The adapter's
 * list is the working state: drags change it, applySuggested rebuilds it from suggestedOrder, and
 * saveAndRegenerate posts its current contents. When the save succeeds the screen returns
 * RESULT_OK and closes. One shared progress dialog covers both network calls.
 */
package pub.rh.rhai.ui.plan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.rh.rhai.R;
import pub.rh.rhai.model.ModulePriorityItem;
import pub.rh.rhai.model.ModulePriorityResponse;
import pub.rh.rhai.model.ModulePriorityUpdateRequest;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModulePriorityActivity extends AppCompatActivity {

    /**
     * Intent key for the plan id. Callers must put a long greater than zero, or the screen closes
     * at once.
     */
    public static final String EXTRA_PLAN_ID = "planId";

    private Long planId;
    private String authToken;

    private ModulePriorityAdapter adapter;
    /**
     * Module keys in the order the server suggests. The list stays empty until loadData succeeds,
     * so pressing the suggestion button earlier only shows the no-suggestion toast.
     */
    private List<String> suggestedOrder = new ArrayList<>();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_priority);

        // -1 is the default when the extra is absent, and the check below rejects it.
        planId = getIntent().getLongExtra(EXTRA_PLAN_ID, -1L);

        authToken = SharedPreferencesUtil.getToken(this);
        // A bare token such as abc becomes "Bearer abc". A token that already has the prefix is
        // left unchanged, so the prefix is never doubled.
        if (authToken != null && !authToken.startsWith("Bearer ")) {
            authToken = "Bearer " + authToken;
        }
        // A missing plan id or an empty token ends the activity before any view or adapter is set
        // up.
        if (planId <= 0 || authToken == null || authToken.isEmpty()) {
            Toast.makeText(this, "参数无效，请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("模块学习优先级");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_modules);
        adapter = new ModulePriorityAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Drags start in two ways: by long press, which the callback enables, and by touching the
        // handle, which calls startDrag through the listener set below.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ModulePriorityAdapter.TouchHelperCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);

        adapter.setDragListener(touchHelper::startDrag);

        MaterialButton btnApplySuggested = findViewById(R.id.btn_apply_suggested);
        btnApplySuggested.setOnClickListener(v -> applySuggested());

        MaterialButton btnSaveRegenerate = findViewById(R.id.btn_save_regenerate);
        btnSaveRegenerate.setOnClickListener(v -> saveAndRegenerate());

        // Loading starts only after the adapter exists, because the response callback fills it.
        loadData();
    }

    /**
     * On success the adapter list and suggestedOrder are replaced. On any failure both stay as
     * they were, and only a toast is shown.
     */
    private void loadData() {
        showProgress("加载中...");
        RetrofitClient.getInstance().getApiService()
                .getModulePriority(authToken, planId)
                .enqueue(new Callback<ApiResponse<ModulePriorityResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ModulePriorityResponse>> call,
                                           Response<ApiResponse<ModulePriorityResponse>> response) {
                        dismissProgress();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isSuccess() && response.body().getData() != null) {
                            ModulePriorityResponse data = response.body().getData();
                            // A null suggestion is stored as an empty list, so applySuggested only
                            // needs to test isEmpty.
                            suggestedOrder = data.getSuggestedOrder() != null ? data.getSuggestedOrder() : new ArrayList<>();
                            adapter.setItems(data.getModules());
                        } else {
                            // An unsuccessful HTTP response usually has a null body and falls back
                            // to the generic text. A body that reports failure shows the server's
                            // message.
                            String msg = response.body() != null ? response.body().getMessage() : "加载失败";
                            Toast.makeText(ModulePriorityActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ModulePriorityResponse>> call, Throwable t) {
                        dismissProgress();
                        Toast.makeText(ModulePriorityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Puts the suggested modules first, in suggested order, and the rest after them in their
     * current order. Example: with current [A, B, C, D] and suggested [C, X], C gets priority 1
     * and weight 3, and X gets 2 and weight 3 and is created new. A, B and D then get 3, 4 and 5
     * and keep their weights.
     */
    private void applySuggested() {
        if (suggestedOrder == null || suggestedOrder.isEmpty()) {
            Toast.makeText(this, "暂无诊断建议顺序", Toast.LENGTH_SHORT).show();
            return;
        }
        List<ModulePriorityItem> current = adapter.getItems();
        // Items are matched by module key. getItems returns the adapter's own item objects, so the
        // setters below change them in place before setItems applies the new order.
        Map<String, ModulePriorityItem> byKey = new HashMap<>();
        for (ModulePriorityItem m : current) {
            byKey.put(m.getModuleKey(), m);
        }
        List<ModulePriorityItem> reordered = new ArrayList<>();
        int idx = 1;
        for (String key : suggestedOrder) {
            ModulePriorityItem item = byKey.get(key);
            // A suggested key with no matching module gets a new item that uses the key as its
            // display name.
            if (item == null) {
                item = new ModulePriorityItem();
                item.setModuleKey(key);
                item.setDisplayName(key);
                item.setEnabled(true);
            }
            item.setPriority(idx);
            // Only the first three suggested positions get weight 3, and later suggested ones get
            // 1. Modules outside the suggestion keep their current weight.
            item.setWeight(idx <= 3 ? 3 : 1);
            item.setEnabled(true);
            reordered.add(item);
            idx++;
        }
        // Each remaining item is compared by key against the new list. An item with a null key
        // never matches, so it is always appended.
        for (ModulePriorityItem m : current) {
            boolean inNew = false;
            for (ModulePriorityItem n : reordered) {
                if (n.getModuleKey() != null && n.getModuleKey().equals(m.getModuleKey())) {
                    inNew = true;
                    break;
                }
            }
            if (!inNew) {
                m.setPriority(idx);
                reordered.add(m);
                idx++;
            }
        }
        // setItems renumbers from 1 again, which gives the same priorities as those assigned
        // above.
        adapter.setItems(reordered);
        Toast.makeText(this, "已应用诊断建议排序", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the adapter's current order, including chip weight changes, with true as the second
     * request argument. If the server does not report success, the screen stays open so the user
     * can try again.
     */
    private void saveAndRegenerate() {
        showProgress("正在保存并重排计划，请稍候...");
        ModulePriorityUpdateRequest request = new ModulePriorityUpdateRequest(adapter.getItems(), true);
        RetrofitClient.getInstance().getApiService()
                .updateModulePriority(authToken, planId, request)
                .enqueue(new Callback<ApiResponse<ModulePriorityResponse>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ModulePriorityResponse>> call,
                                           Response<ApiResponse<ModulePriorityResponse>> response) {
                        dismissProgress();
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            Toast.makeText(ModulePriorityActivity.this, "已按新优先级重排今日起未完成任务", Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String msg = response.body() != null ? response.body().getMessage() : "保存失败";
                            Toast.makeText(ModulePriorityActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ModulePriorityResponse>> call, Throwable t) {
                        dismissProgress();
                        Toast.makeText(ModulePriorityActivity.this, "保存失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reuses one dialog and only updates its message if it is already showing. It is not
     * cancelable, so it stays until a callback or onDestroy dismisses it.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying up on a finishing activity while a request
        // is still in flight.
        dismissProgress();
        super.onDestroy();
    }
}
