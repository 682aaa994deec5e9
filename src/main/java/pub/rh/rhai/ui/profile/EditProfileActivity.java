/*
 * Edits the signed-in user's username, nickname, email and phone. onCreate fills the fields from
 * the stored user and keeps its phone in currentPhone. A text watcher then checks the phone field
 * with isPhoneChanged to show or hide the code row. saveProfile sends every text field, and adds
 * the new phone and its code only when isPhoneChanged holds. On success it stores the returned
 * user and ends with RESULT_OK so the caller can refresh.
 */
package pub.rh.rhai.ui.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑个人信息
 * Starts from the stored user. A changed phone needs an SMS code sent to the new number. The user
 * the server returns is stored, so the Profile tab shows it on return.
 */
public class EditProfileActivity extends AppCompatActivity {

    private EditText editUsername, editNickname, editEmail, editPhone, editPhoneCode;
    private View layoutPhoneCode;
    private Button btnSave;
    private ProgressBar progressBar;
    /**
     * The phone the edit started from, which isPhoneChanged compares against. It stays empty when
     * there is no stored user or its phone is null, so then any typed phone counts as a change.
     */
    private String currentPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("编辑资料");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        editUsername = findViewById(R.id.edit_username);
        editNickname = findViewById(R.id.edit_nickname);
        editEmail = findViewById(R.id.edit_email);
        editPhone = findViewById(R.id.edit_phone);
        editPhoneCode = findViewById(R.id.edit_phone_code);
        layoutPhoneCode = findViewById(R.id.layout_phone_code);
        btnSave = findViewById(R.id.btn_save);
        progressBar = findViewById(R.id.progress_bar);

        // The fields are filled before the watcher below is attached, so filling the phone here
        // does not run afterTextChanged or toggle the code row.
        User user = SharedPreferencesUtil.getUser(this);
        if (user != null) {
            editUsername.setText(user.getUsername());
            editNickname.setText(user.getNickname());
            editEmail.setText(user.getEmail());
            editPhone.setText(user.getPhone());
            if (user.getPhone() != null) currentPhone = user.getPhone();
        }

        // The code row shows only while the phone differs from the stored one.
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                layoutPhoneCode.setVisibility(isPhoneChanged() ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.btn_send_phone_code).setOnClickListener(v -> sendPhoneCode());
        btnSave.setOnClickListener(v -> saveProfile());
    }

    /**
     * Compares the trimmed field with currentPhone. An empty field counts as unchanged, so
     * clearing the phone sends no phone at all. "13800000000 " with a trailing space equals a
     * stored "13800000000", so it also counts as unchanged.
     */
    private boolean isPhoneChanged() {
        String phone = editPhone.getText().toString().trim();
        return !phone.isEmpty() && !phone.equals(currentPhone);
    }

    private String getAuthToken() {
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        return token;
    }

    private void sendPhoneCode() {
        // The code goes to the trimmed number now in the field, the same number saveProfile later
        // sends with the code.
        SmsCodes.send(this, editPhone.getText().toString().trim(), "change_phone");
    }

    private void saveProfile() {
        ApiService.UpdateProfileRequest request = new ApiService.UpdateProfileRequest();
        // Username, nickname and email are sent, trimmed, on every save, and they are empty
        // strings when the fields are blank.
        request.setUsername(editUsername.getText().toString().trim());
        request.setNickname(editNickname.getText().toString().trim());
        request.setEmail(editEmail.getText().toString().trim());
        // The phone is sent only when it changed, together with the code sent to it.
        if (isPhoneChanged()) {
            request.setPhone(editPhone.getText().toString().trim());
            request.setPhoneSmsCode(editPhoneCode.getText().toString().trim());
        }

        // Disabling save during the request keeps a second tap from sending a duplicate; both
        // callbacks enable it again.
        btnSave.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        apiService.updateUserProfile(getAuthToken(), request).enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                btnSave.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<User> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // The stored copy is the server's user, not the typed values. It matches
                        // what the server accepted, and it supplies currentPhone on the next
                        // visit.
                        SharedPreferencesUtil.saveUser(EditProfileActivity.this, apiResponse.getData());
                        Toast.makeText(EditProfileActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only here. Any other exit leaves the default cancelled
                        // result, so the caller can tell a saved edit from an abandoned one.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(EditProfileActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditProfileActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
                btnSave.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(EditProfileActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
