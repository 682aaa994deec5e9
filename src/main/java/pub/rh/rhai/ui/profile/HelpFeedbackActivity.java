/*
 * Sends the user's typed text as feedback through submitFeedback. The trimmed text is checked
 * locally, and the stored token gets a "Bearer " prefix when it lacks one. The request runs with
 * the button disabled. Success closes the screen; any other outcome keeps the text for another
 * try.
 */
package pub.rh.rhai.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;
import pub.rh.rhai.model.UserFeedback;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 帮助与反馈
 * Sends the typed feedback to the server; an empty text is refused before any request.
 */
public class HelpFeedbackActivity extends AppCompatActivity {

    private EditText editFeedback;
    private Button btnSubmit;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("帮助与反馈");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        editFeedback = findViewById(R.id.edit_feedback);
        btnSubmit = findViewById(R.id.btn_submit_feedback);
        progressBar = findViewById(R.id.progress_bar);
        btnSubmit.setOnClickListener(v -> submitFeedback());
    }

    private void submitFeedback() {
        String content = editFeedback.getText().toString().trim();
        // Checked after trimming, so input made only of spaces or line breaks counts as empty and
        // no request is sent.
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // A token without the prefix gets it: "abc" becomes "Bearer abc". One already starting
        // with "Bearer " is used unchanged, and a null token is sent as null.
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        // The button stays disabled until a callback runs, so one tap sends one request; every
        // path in both callbacks enables it again.
        btnSubmit.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().getApiService()
                .submitFeedback(token, new ApiService.SubmitFeedbackRequest(content))
                .enqueue(new Callback<ApiResponse<UserFeedback>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<UserFeedback>> call, Response<ApiResponse<UserFeedback>> response) {
                        btnSubmit.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<UserFeedback> apiResponse = response.body();
                            // The returned UserFeedback is not read. Only the success flag decides
                            // between thanking the user and closing, or showing the server's
                            // message.
                            if (apiResponse.isSuccess()) {
                                Toast.makeText(HelpFeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                                // The screen closes only on success, so after a refused or failed
                                // submission the typed feedback stays in the field.
                                finish();
                            } else {
                                Toast.makeText(HelpFeedbackActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(HelpFeedbackActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<UserFeedback>> call, Throwable t) {
                        btnSubmit.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(HelpFeedbackActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
