/*
 * Shows the signed-in user's page: the user's name, a masked phone number, study statistics, and
 * buttons that open profile screens or log out. onCreateView inflates the binding, wires the
 * buttons and registers observers on NotificationsViewModel. If a stored token exists, it then
 * asks the view model to fetch the profile and the study stats. A fetched profile is written to
 * SharedPreferencesUtil, and the header is always redrawn from storage, including on every
 * onResume. Both logout and a redirect request from the view model clear the stored login info and
 * start LoginActivity in a new, cleared task.
 */
package pub.rh.rhai.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import pub.rh.rhai.databinding.FragmentNotificationsBinding;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.learningdashboard.LearningDashboardActivity;
import pub.rh.rhai.ui.profile.AboutActivity;
import pub.rh.rhai.ui.profile.ChangePasswordActivity;
import pub.rh.rhai.ui.profile.EditProfileActivity;
import pub.rh.rhai.ui.profile.HelpFeedbackActivity;
import pub.rh.rhai.ui.profile.MyOrdersActivity;
import pub.rh.rhai.ui.profile.SettingsActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView, where it is set back to null; observers
     * are tied to the view lifecycle so they stop before it is cleared.
     */
    private FragmentNotificationsBinding binding;
    private NotificationsViewModel notificationsViewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Scoped to this fragment, so the same view model and its LiveData outlive a view that is
        // destroyed and rebuilt while the fragment stays.
        notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);

        // Must come before setupUI and setupObservers, which both read views through binding.
        binding = FragmentNotificationsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // 设置UI
        setupUI();
        
        // 观察数据变化
        setupObservers();
        
        // 获取当前用户信息
        User currentUser = SharedPreferencesUtil.getUser(getContext());
        String token = SharedPreferencesUtil.getToken(getContext());
        
        // Without a token nothing is fetched, and the header shows only the user data already
        // stored.
        if (token != null && !token.isEmpty()) {
            // 加载用户详细信息
            notificationsViewModel.loadUserInfo(token);
            
            // 加载学习统计（如果用户ID可用）
            if (currentUser != null && currentUser.getId() != null) {
                // 延迟加载学习统计，确保页面已经加载
                binding.getRoot().post(() -> {
                    // Posting runs the call after onCreateView returns, on a later pass of the
                    // main thread's queue; the id comes from the stored user read above, not from
                    // the profile being fetched.
                    notificationsViewModel.loadStudyStats(token, currentUser.getId());
                });
            }
        }
        
        return root;
    }
    
    private void setupUI() {
        // 设置用户信息
        updateUserInfo();
        
        // 编辑个人信息
        binding.btnEditProfile.setOnClickListener(v -> {
            openEditProfile();
        });
        
        // 修改密码
        binding.btnChangePassword.setOnClickListener(v -> {
            openChangePassword();
        });
        
        // 学习统计
        binding.btnStudyStats.setOnClickListener(v -> {
            // 跳转到学习仪表板
            Intent intent = new Intent(getContext(), LearningDashboardActivity.class);
            // This button opens the dashboard screen; it does not reload the stats shown on this
            // page.
            startActivity(intent);
        });
        
        // 我的订单
        binding.btnMyOrders.setOnClickListener(v -> {
            openMyOrders();
        });
        
        // 设置
        binding.btnSettings.setOnClickListener(v -> {
            openSettings();
        });
        
        // 帮助与反馈
        binding.btnHelpFeedback.setOnClickListener(v -> {
            openHelpFeedback();
        });
        
        // 关于
        binding.btnAbout.setOnClickListener(v -> {
            openAbout();
        });
        
        // 退出登录
        binding.btnLogout.setOnClickListener(v -> {
            performLogout();
        });
    }
    
    /**
     * Stored login info is cleared on every path (server reply, network failure, or no token), so
     * logging out never depends on the server.
     */
    private void performLogout() {
        // 调用后端登出接口（可选，即使失败也清除本地SharedPreferences）
        String token = SharedPreferencesUtil.getToken(getContext());
        // The reply may come after the fragment has left its activity, so the callbacks keep the app's context.
        Context appContext = requireContext().getApplicationContext();
        // Only a null token skips the server call; an empty string is still sent as a bare "Bearer
        // " header.
        if (token != null) {
            ApiService apiService = RetrofitClient.getInstance().getApiService();
            Call<ApiResponse<Void>> call = apiService.logout("Bearer " + token);
            call.enqueue(new Callback<ApiResponse<Void>>() {
                // Both callbacks do the same thing, so a non-2xx reply is handled exactly like a
                // successful one.
                @Override
                public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                    // 无论成功失败都清除本地数据并跳转到登录页
                    SharedPreferencesUtil.clearLoginInfo(appContext);
                    Toast.makeText(appContext, "已退出登录", Toast.LENGTH_SHORT).show();
                    
                    // 跳转到登录页面
                    startLoginActivity();
                }

                @Override
                public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                    // 网络错误也清除本地数据并跳转到登录页
                    SharedPreferencesUtil.clearLoginInfo(appContext);
                    Toast.makeText(appContext, "已退出登录", Toast.LENGTH_SHORT).show();
                    
                    // 跳转到登录页面
                    startLoginActivity();
                }
            });
        } else {
            // 没有token，直接清除本地数据并跳转到登录页
            SharedPreferencesUtil.clearLoginInfo(getContext());
            
            // 跳转到登录页面
            startLoginActivity();
        }
    }
    
    /**
     * Does nothing once the fragment is detached, so a late logout reply clears the stored data
     * but opens no screen. NEW_TASK with CLEAR_TASK removes the activities already in the task, so
     * Back cannot return here. The intent also carries a from_logout extra set to true.
     */
    private void startLoginActivity() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from_logout", true);
            startActivity(intent);
            
            // 关闭当前Activity
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }
    
    private void openEditProfile() {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        // 使用 startActivityForResult 以便编辑后刷新
        if (getActivity() != null) {
            // Started from the host activity with request code 1001, so any result goes to the
            // activity, not to this fragment. The header still refreshes on return because
            // onResume rereads the stored user.
            getActivity().startActivityForResult(intent, 1001);
        }
    }
    
    private void openChangePassword() {
        Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 每次页面恢复时刷新用户信息
        updateUserInfo();
    }
    
    /**
     * Reads only the stored user, never the view model. If no user is stored, both text views keep
     * whatever they showed before.
     */
    private void updateUserInfo() {
        User user = SharedPreferencesUtil.getUser(getContext());
        if (user != null) {
            // 显示用户名
            binding.textUserName.setText(user.getUsername() != null ? user.getUsername() : "");
            // 手机号脱敏显示
            String phone = user.getPhone();
            // An 11-character phone keeps its first 3 and last 4 characters, so "12345678901"
            // becomes "123****8901". Any other non-empty value is shown unmasked, and null or
            // empty clears the field.
            if (phone != null && !phone.isEmpty() && phone.length() == 11) {
                String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
                binding.textUserEmail.setText(maskedPhone);
            } else if (phone != null && !phone.isEmpty()) {
                binding.textUserEmail.setText(phone);
            } else {
                binding.textUserEmail.setText("");
            }
        }
    }
    
    private void openMyOrders() {
        Intent intent = new Intent(getContext(), MyOrdersActivity.class);
        startActivity(intent);
    }
    
    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        startActivity(intent);
    }
    
    private void openHelpFeedback() {
        Intent intent = new Intent(getContext(), HelpFeedbackActivity.class);
        startActivity(intent);
    }
    
    private void openAbout() {
        Intent intent = new Intent(getContext(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Observers use the view lifecycle owner, so they detach in onDestroyView and are registered
     * again for each new view. Because LiveData hands its latest value to a new active observer, a
     * rebuilt view gets back the last user and stats.
     */
    private void setupObservers() {
        // 观察用户信息
        notificationsViewModel.getUserInfo().observe(getViewLifecycleOwner(), user -> {
            if (user != null) {
                // 保存用户信息到SharedPreferences
                SharedPreferencesUtil.saveUser(getContext(), user);
                updateUserInfo();
            }
        });
        
        // 观察学习统计
        notificationsViewModel.getStudyStats().observe(getViewLifecycleOwner(), stats -> {
            if (stats != null) {
                binding.textTotalStudyTime.setText("总学习时长: " + stats.getTotalStudyMinutes() + "分钟");
                binding.textCompletedTasks.setText("完成任务: " + stats.getCompletedTasks() + "个");
                // %.1f rounds to one decimal in the default locale, so 87.46 shows as "87.5".
                binding.textAccuracy.setText("平均正确率: " + String.format("%.1f", stats.getAverageAccuracy()) + "%");
            }
        });
        
        // 观察错误消息
        notificationsViewModel.getErrorMessage().observe(getViewLifecycleOwner(), errorMsg -> {
            if (errorMsg != null) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        
        // 观察登录状态
        notificationsViewModel.getShouldRedirectToLogin().observe(getViewLifecycleOwner(), shouldRedirect -> {
            // The view model sets this back to false straight after true, so only observers active
            // at that moment see true; a view created later receives false.
            if (shouldRedirect != null && shouldRedirect) {
                // 立即跳转到登录页面
                redirectToLogin();
            }
        });
    }
    
    /**
     * Navigates like startLoginActivity, but clears the stored login info itself first, because a
     * view model signal triggers it rather than the logout button.
     */
    private void redirectToLogin() {
        if (getContext() != null) {
            // 清除登录信息
            SharedPreferencesUtil.clearLoginInfo(getContext());
            
            // 跳转到登录页面
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from_logout", true);
            startActivity(intent);
            
            // 关闭当前Activity
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference keeps the fragment from holding destroyed views; any binding
        // access after this point throws NullPointerException.
        binding = null;
    }
}
