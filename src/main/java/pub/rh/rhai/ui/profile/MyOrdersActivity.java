/*
 * Shows the signed-in user's orders in a RecyclerView backed by OrderAdapter. onCreate sets up the
 * list and, once it finds a stored user with an id, calls loadOrders. loadOrders fetches that
 * user's orders with the stored token and hands the result to the adapter. The empty-state text
 * changes only after a successful answer.
 */
package pub.rh.rhai.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.Order;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的订单
 * Lists the logged-in user's orders. Without a stored user id it closes at once.
 */
public class MyOrdersActivity extends AppCompatActivity {

    private OrderAdapter orderAdapter;
    private TextView textEmpty;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("我的订单");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view_orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new OrderAdapter();
        recyclerView.setAdapter(orderAdapter);
        textEmpty = findViewById(R.id.text_empty);
        progressBar = findViewById(R.id.progress_bar);

        // The finish call does not stop onCreate, so the return is what keeps loadOrders from
        // running with a missing id.
        User user = SharedPreferencesUtil.getUser(this);
        if (user == null || user.getId() == null) {
            Toast.makeText(this, "用户信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadOrders(user.getId());
    }

    private void loadOrders(Long userId) {
        // The token gets a "Bearer " prefix when it lacks one: "abc" is sent as "Bearer abc". A
        // null token is sent as null.
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().getApiService().getUserOrders(token, userId)
                .enqueue(new Callback<ApiResponse<List<Order>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<Order>>> call, Response<ApiResponse<List<Order>>> response) {
                        // The progress bar is hidden first, so it goes away on every response
                        // path.
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<Order>> apiResponse = response.body();
                            // A successful answer with null data still reaches updateOrders, which
                            // clears the list, and the empty text is shown.
                            if (apiResponse.isSuccess()) {
                                List<Order> orders = apiResponse.getData();
                                orderAdapter.updateOrders(orders);
                                // On a server error, an HTTP error or a network failure, the list
                                // and the empty text stay as they were and only a toast reports
                                // it.
                                textEmpty.setVisibility(orders == null || orders.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                Toast.makeText(MyOrdersActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MyOrdersActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Order>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MyOrdersActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
