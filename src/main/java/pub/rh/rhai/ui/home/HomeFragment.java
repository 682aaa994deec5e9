/*
 * Runs the home screen's exam-readiness diagnosis. A form collects position level, review stage,
 * major, education, exam type, province, daily hours and exam date, and submits them through
 * HomeViewModel. When a UserDiagnosis comes back, the form is swapped for a result view built from
 * it. Major choices come from chained ApiService calls driven by spinner listeners (categories,
 * then majors of a category, then sub-majors of a parent major) and from a keyword search dialog,
 * and all of them feed the shared selectedMajor field read at submit time. LiveData observers
 * react to diagnosis, loading, error, full-plan ownership and login-redirect state, and ownership
 * decides whether the trial plan and action buttons or the full-plan card is shown.
 */
package pub.rh.rhai.ui.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.databinding.FragmentHomeBinding;
import pub.rh.rhai.model.Major;
import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.diagnosis.DiagnosisReportActivity;
import pub.rh.rhai.ui.learningresource.QuestionBankActivity;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.ui.plan.ThreeDayPlanActivity;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.FunnelTracker;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View-bound state lives in binding, so every asynchronous callback that touches widgets has to
 * cope with the fragment's view having been destroyed before the response arrives.
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onCreateView and set to null in onDestroyView; the network callbacks that can outlive
     * the view check it, or getContext, before touching widgets.
     */
    private FragmentHomeBinding binding;
    /**
     * Obtained with this fragment as the ViewModelProvider owner, so diagnosis, loading and plan
     * state belong to this fragment rather than to the host activity.
     */
    private HomeViewModel homeViewModel;
    /**
     * The same yyyy-MM-dd pattern feeds both the visible date field and the examDate string sent
     * with the diagnosis, so what the user sees is exactly what is submitted.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Chosen exam date. It defaults to one year from now, is changed by the date picker and is
     * replaced by resetDiagnosisForm. It also carries a time of day, which validateInput strips
     * before comparing.
     */
    private Calendar selectedDate;
    private ApiService apiService;
    /**
     * Category names as returned by the server, or the fallback list, without the prompt row the
     * spinner shows at position 0; spinner position p therefore maps to index p - 1.
     */
    private List<String> majorCategories = new ArrayList<>();
    /**
     * Majors currently offered by spinnerMajor, without the null placeholder at spinner position
     * 0. Replaced wholesale whenever a category or a parent major is loaded, always together with
     * the spinner's adapter.
     */
    private List<Major> currentMajors = new ArrayList<>();
    /**
     * Major that submission reads first. Set from the major spinner or from the search dialog, and
     * set back to null whenever the major list is reloaded or the prompt row is picked.
     */
    private Major selectedMajor = null;
    /**
     * Last diagnosis shown in the result view; checkAndNavigateToPayment hands it to
     * ConversionPaymentHelper when building the payment intent.
     */
    private UserDiagnosis currentDiagnosis;

    /**
     * Order matters here: the date formatter and default date must exist before setupUI, which
     * renders the date field. The API service must be ready before loadMajorCategories. The
     * observers are registered after binding exists because their callbacks write to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // 创建 Fragment 级别的 ViewModel
        homeViewModel = new ViewModelProvider(this, 
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().getApplication())).get(HomeViewModel.class);

        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.YEAR, 1); // 默认一年后
        
        // 初始化API服务
        apiService = RetrofitClient.getInstance().getApiService();
        
        // setupUI installs every listener before any network data arrives, so the category and
        // major spinners start with empty adapters until loadMajorCategories responds.
        setupUI();
        setupObservers();
        loadMajorCategories();
        
        // 检查用户是否已登录，如果已登录则加载最新的诊断记录
        checkAndLoadUserDiagnosis();
        
        return root;
    }
    
    /**
     * 检查用户登录状态，如果已登录则加载最新的诊断记录
     */
    private void checkAndLoadUserDiagnosis() {
        // Only a stored user with a non-null, positive id triggers the load; logged-out users, or
        // a missing or zero id, leave the empty form in place.
        if (SharedPreferencesUtil.isLoggedIn(requireContext())) {
            User user = SharedPreferencesUtil.getUser(requireContext());
            if (user != null && user.getId() != null && user.getId() > 0) {
                // 已登录，加载用户最新的诊断记录
                homeViewModel.loadUserDiagnosis(user.getId());
            }
        }
    }

    private void setupUI() {
        // 设置职级选择器
        String[] positionItems = {"国家公务员", "省级公务员", "市级公务员", "县级公务员", "事业单位"};
        // Position, stage and education come from fixed string arrays, and the selected entry's
        // text is sent as-is on submit.
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<>(getContext(), 
            android.R.layout.simple_spinner_item, positionItems);
        positionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerPosition.setAdapter(positionAdapter);

        // 设置复习阶段选择器
        String[] levelItems = {"小白", "有基础", "二战/三战"};
        ArrayAdapter<String> levelAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, levelItems);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerLevel.setAdapter(levelAdapter);

        // 初始化专业门类适配器
        ArrayAdapter<String> majorCategoryAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, new ArrayList<>());
        majorCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerMajorCategory.setAdapter(majorCategoryAdapter);
        
        // 初始化具体专业适配器
        ArrayAdapter<Major> majorAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, new ArrayList<>());
        majorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerMajor.setAdapter(majorAdapter);
        
        // 设置专业门类选择监听器
        binding.spinnerMajorCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt row, so position p maps to majorCategories.get(p - 1);
                // for example, picking the third row (p = 2) loads the second category. The upper
                // bound keeps an adapter that is out of step with the list from indexing past its
                // end.
                if (position > 0 && position <= majorCategories.size()) {
                    String selectedCategory = majorCategories.get(position - 1);
                    loadMajorsByCategory(selectedCategory);
                } else {
                    // 清空专业列表
                    currentMajors.clear();
                    ((ArrayAdapter<Major>) binding.spinnerMajor.getAdapter()).clear();
                    ((ArrayAdapter<Major>) binding.spinnerMajor.getAdapter()).notifyDataSetChanged();
                    // Picking the prompt row empties the major spinner and forgets the earlier
                    // major, so a choice made under another category cannot be submitted by
                    // mistake.
                    selectedMajor = null;
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // 设置专业选择监听器
        binding.spinnerMajor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same offset as the category spinner: the null placeholder sits at position 0, so
                // position p reads currentMajors.get(p - 1).
                if (position > 0 && position <= currentMajors.size()) {
                    selectedMajor = currentMajors.get(position - 1);
                    // 如果选择的是父专业，加载其下的二级专业
                    if (selectedMajor.getParentId() == null) {
                        // A major without a parent id is treated as a parent and its sub-majors
                        // are requested. If that succeeds with a non-empty list, the list is
                        // replaced and selectedMajor goes back to null, so a sub-major has to be
                        // picked. If the request fails or returns nothing, the parent itself stays
                        // selected.
                        loadMajorsByParent(selectedMajor.getId());
                    }
                } else {
                    selectedMajor = null;
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedMajor = null;
            }
        });
        
        // 设置搜索专业功能（使用end icon点击事件）
        binding.layoutMajorSearch.setEndIconOnClickListener(v -> {
            // Search runs only on the end-icon tap, and only for a keyword that is non-blank after
            // trimming; typing alone does nothing.
            String keyword = binding.editTextMajorSearch.getText() != null 
                ? binding.editTextMajorSearch.getText().toString().trim() : "";
            if (!keyword.isEmpty()) {
                searchMajors(keyword);
            }
        });

        // 设置学历选择器
        String[] educationItems = {"大专", "本科", "硕士", "博士"};
        ArrayAdapter<String> educationAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, educationItems);
        educationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerEducation.setAdapter(educationAdapter);
        // Index 1 of educationItems is the default; resetDiagnosisForm restores the same index.
        binding.spinnerEducation.setSelection(1); // 默认选择本科

        // 设置考试类型单选按钮监听器
        binding.radioNational.setChecked(true); // 默认选择国考
        // These defaults are set before the exam-type listener below is attached, so setting them
        // here does not by itself change the province row's visibility.
        binding.radioProvincial.setChecked(false);
        
        // 设置省份选择器
        String[] provinceItems = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
                "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南",
                "广东", "深圳", "广西", "海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西",
                "甘肃", "青海", "宁夏", "新疆"};
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_item, provinceItems);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerProvince.setAdapter(provinceAdapter);
        binding.spinnerProvince.setSelection(0); // 默认选择北京
        
        // 监听考试类型变化，控制省份选择器的显示/隐藏
        binding.radioGroupExamType.setOnCheckedChangeListener((group, checkedId) -> {
            // Only the provincial option reveals the province row, and submit reads the province
            // spinner only when the national option is unchecked.
            if (checkedId == binding.radioProvincial.getId()) {
                binding.layoutProvince.setVisibility(View.VISIBLE);
            } else {
                binding.layoutProvince.setVisibility(View.GONE);
            }
        });

        // 设置日期显示
        updateDateDisplay();

        // 设置每日学习时间显示
        updateHoursDisplay();

        // 设置点击监听器
        binding.editTextExamDate.setOnClickListener(v -> showDatePickerDialog());
        // The text field and its end icon both open the same date picker.
        binding.layoutExamDate.setEndIconOnClickListener(v -> showDatePickerDialog());

        // 监听学习时间变化
        binding.seekBarHours.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the progress back from the bar instead of using the callback's value; the
                // display always shows progress + 2 hours.
                updateHoursDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // validateInput checks only the date; the major is checked after the loading views have
        // been switched on. That is why the empty-major branch below has to switch the loading
        // layout, progress bar and button back off before returning.
        binding.btnSubmitDiagnosis.setOnClickListener(v -> {
            if (validateInput()) {
                // 显示加载状态
                View loadingLayout = binding.getRoot().findViewById(R.id.layout_loading);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.btnSubmitDiagnosis.setEnabled(false);

                String examDate = dateFormat.format(selectedDate.getTime());

                // 获取专业名称：优先使用选中的具体专业，如果没有选择则使用搜索框或Spinner的显示值
                String majorName = "";
                // The major is resolved in this order: selectedMajor, then the spinner's current
                // item, then the search box text. The spinner item is null on the placeholder row
                // or an empty adapter, so the cast to Major runs only on real entries.
                if (selectedMajor != null) {
                    // 用户从下拉列表中选择了具体专业
                    majorName = selectedMajor.getMajorName();
                } else {
                    // 用户没有从下拉列表选择，尝试从Spinner获取显示值
                    Object selectedItem = binding.spinnerMajor.getSelectedItem();
                    if (selectedItem != null) {
                        Major major = (Major) selectedItem;
                        majorName = major.getMajorName();
                    }
                }

                // 如果majorName仍然为空，尝试从搜索框获取
                if (majorName.isEmpty() && binding.editTextMajorSearch != null) {
                    if (binding.editTextMajorSearch.getText() != null) {
                        String searchText = binding.editTextMajorSearch.getText().toString().trim();
                        if (!searchText.isEmpty()) {
                            majorName = searchText;
                        }
                    }
                }

                // 如果仍然为空，提示用户
                if (majorName.isEmpty()) {
                    // 隐藏加载状态
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    binding.progressBar.setVisibility(View.GONE);
                    binding.btnSubmitDiagnosis.setEnabled(true);
                    Toast.makeText(getContext(), "请选择专业", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 获取考试类型：根据单选按钮确定
                String examType = binding.radioNational.isChecked() ? "国考" : "省考";

                // 获取省份（仅在省考时有效）
                String province = null;
                // Province stays null for the national exam, so the ViewModel receives null rather
                // than the province spinner's default entry.
                if ("省考".equals(examType)) {
                    Object selectedProvinceItem = binding.spinnerProvince.getSelectedItem();
                    if (selectedProvinceItem != null) {
                        province = selectedProvinceItem.toString();
                    }
                }

                // Hours are the bar progress + 2, so a bar at 3 sends 5. The getSelectedItem()
                // calls rely on these spinners having items, which their fixed arrays provide.
                homeViewModel.submitDiagnosis(
                        binding.spinnerPosition.getSelectedItem().toString(),
                        binding.spinnerLevel.getSelectedItem().toString(),
                        majorName,
                        binding.spinnerEducation.getSelectedItem().toString(),
                        examType,
                        province,
                        binding.seekBarHours.getProgress() + 2,
                        examDate
                );
            }
        });
    }

    private void setupObservers() {
        // Each non-null diagnosis first rebuilds the result view, because updateUIForFullPlan
        // ignores calls while the result layout is hidden. Ownership is then either requested from
        // the server for a logged-in user with an id, or assumed false.
        homeViewModel.getDiagnosisResult().observe(getViewLifecycleOwner(), diagnosis -> {
            if (diagnosis != null) {
                showDiagnosisResult(diagnosis);

                // 检查用户是否已购买完整计划
                if (SharedPreferencesUtil.isLoggedIn(requireContext())) {
                    User user = SharedPreferencesUtil.getUser(requireContext());
                    if (user != null && user.getId() != null) {
                        Log.d("HomeFragment", "开始检查用户完整计划，userId = " + user.getId());
                        // 如果已登录且有userId，检查完整计划
                        homeViewModel.checkUserFullPlan(user.getId());
                    } else {
                        Log.d("HomeFragment", "用户信息不完整，无法检查完整计划，显示默认内容");
                        // 用户信息不完整，默认显示所有内容（未购买状态）
                        updateUIForFullPlan(false);
                    }
                } else {
                    Log.d("HomeFragment", "用户未登录，不检查完整计划，显示默认内容");
                    // 未登录用户，默认显示所有内容（未购买状态）
                    updateUIForFullPlan(false);
                }
            }
        });

        // Every non-null error message is shown as a short toast.
        homeViewModel.getErrorMessage().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        });

        // Mirrors the manual loading toggle in the submit handler; the submit button stays
        // disabled while loading, so the form cannot be sent again until loading ends.
        homeViewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            // 显示或隐藏加载状态（如果存在loading布局）
            View loadingLayout = binding.getRoot().findViewById(R.id.layout_loading);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
            binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            binding.btnSubmitDiagnosis.setEnabled(!isLoading);
        });

        // 观察是否拥有完整计划状态
        homeViewModel.getHasFullPlan().observe(getViewLifecycleOwner(), hasFullPlan -> {
            updateUIForFullPlan(hasFullPlan);
        });

        // 观察完整计划数据
        homeViewModel.getFullPlan().observe(getViewLifecycleOwner(), fullPlan -> {
            if (fullPlan != null) {
                updateFullPlanContent(fullPlan);
            }
        });

        // 观察是否需要跳转到登录页
        homeViewModel.getShouldRedirectToLogin().observe(getViewLifecycleOwner(), shouldRedirect -> {
            if (shouldRedirect != null && shouldRedirect) {
                redirectToLogin();
            }
        });
    }

    /**
     * 跳转到登录页
     */
    private void redirectToLogin() {
        // Does nothing if the fragment is detached. NEW_TASK together with CLEAR_TASK starts the
        // login screen in a fresh task and clears the existing activities. The host is also
        // finished explicitly unless it is already finishing.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from_logout", true); // 标记是因为登出跳转的
            startActivity(intent);
            
            // 关闭当前宿主Activity
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Accepts any date from today onward by comparing copies truncated to midnight. At 15:30, a
     * selected date of today at 09:00 becomes today 00:00 on both sides, before() is false, and
     * the date passes. Cloning keeps the time of day on selectedDate itself untouched.
     */
    private boolean validateInput() {
        // 验证考试日期不能是过去的日期
        if (selectedDate == null) {
            Toast.makeText(getContext(), "请选择考试日期", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 获取今天的日期（只比较年月日，不包含时分秒）
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // 获取选中的日期（只比较年月日，不包含时分秒）
        Calendar selected = (Calendar) selectedDate.clone();
        selected.set(Calendar.HOUR_OF_DAY, 0);
        selected.set(Calendar.MINUTE, 0);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);

        if (selected.before(today)) {
            Toast.makeText(getContext(), "考试日期不能是过去的日期", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void showDatePickerDialog() {
        // Calendar months are zero-based, and DatePickerDialog uses the same convention in both
        // directions, so the month passes through without adjustment.
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    // set(year, month, day) keeps the existing time of day; validateInput ignores
                    // it when comparing.
                    selectedDate.set(selectedYear, selectedMonth, selectedDay);
                    updateDateDisplay();
                },
                year, month, day
        );

        // 设置最小日期为今天，防止选择过去的日期
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        
        // 设置最大日期为5年后
        Calendar maxDate = Calendar.getInstance();
        // The picker allows only dates from now to five years ahead; the one-year default sits
        // inside that range.
        maxDate.add(Calendar.YEAR, 5);
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        datePickerDialog.show();
    }

    private void updateDateDisplay() {
        // Guards against being called before onCreateView has created the formatter or the date.
        if (selectedDate != null && dateFormat != null) {
            String dateString = dateFormat.format(selectedDate.getTime());
            binding.editTextExamDate.setText(dateString);
        }
    }

    /**
     * Called for every non-null diagnosis from the observer. It replaces the form with the result
     * view and registers every result button again, with listeners that capture this diagnosis.
     * Each setOnClickListener call replaces the previous listener rather than adding one.
     */
    private void showDiagnosisResult(UserDiagnosis diagnosis) {
        // 保存当前诊断对象
        currentDiagnosis = diagnosis;
        
        // 打点：诊断完成
        FunnelTracker.track(getContext(), "DIAGNOSIS_COMPLETE");
        
        binding.layoutDiagnosisForm.setVisibility(View.GONE);
        binding.layoutDiagnosisResult.setVisibility(View.VISIBLE);

        // 设置竞争力评分
        int score = (diagnosis.getCompetitivenessScore() != null) ?
                diagnosis.getCompetitivenessScore() : 70;
        // A missing score falls back to 70 and a missing percentile to 60, so these fields always
        // show a number. The score also drives progressScore.
        binding.textCompetitivenessScore.setText(String.valueOf(score));
        binding.progressScore.setProgress(score);

        // 设置排名
        int percentile = (diagnosis.getPercentileRank() != null) ?
                diagnosis.getPercentileRank().intValue() : 60;
        binding.textPercentileRank.setText("超过 " + percentile + "% 的考生");

        // 转化文案：距考试日期 + 最紧迫薄弱模块
        String daysLeft = ConversionPaymentHelper.formatExamDateShort(diagnosis.getExamDate());
        String weakModules = ConversionPaymentHelper.extractTopWeakModules(diagnosis);
        // Joins the score and the exam countdown with a middle dot on the first line and puts the
        // weak modules on a second line; either part is left out when its text is empty. For
        // example, a score of 82 with both parts present gives two lines.
        StringBuilder sb = new StringBuilder();
        sb.append("竞争力 ").append(score).append(" 分");
        if (!daysLeft.isEmpty()) {
            sb.append("  ·  距 ").append(daysLeft);
        }
        if (weakModules != null && !weakModules.isEmpty()) {
            sb.append("\n先补：").append(weakModules);
        }
        binding.textConversionBar.setText(sb.toString());
        
        // 动态更新按钮文案
        String ctaLabel = ConversionPaymentHelper.buildUnlockCtaLabel(diagnosis);
        // The button label is built by ConversionPaymentHelper from this diagnosis, so it changes
        // with each result.
        binding.btnFullPlan.setText(ctaLabel);

        // 显示各个模块的内容
        displayAbilityRadarData(diagnosis.getAbilityRadarData());
        displayStrategyAnalysis(diagnosis.getStrategyAnalysis());

// 先隐藏3天体验计划卡片、操作按钮和完整计划卡片
        View threeDayCard = binding.getRoot().findViewById(R.id.card_three_day_plan);
        // All three plan areas start hidden. updateUIForFullPlan reveals either the trial plan or
        // the full plan once ownership is known, so they stay hidden until that answer arrives.
        View layoutActionButtons = binding.getRoot().findViewById(R.id.layout_action_buttons);
        View fullPlanCard = binding.getRoot().findViewById(R.id.card_full_plan);
        if (threeDayCard != null) threeDayCard.setVisibility(View.GONE);
        if (layoutActionButtons != null) layoutActionButtons.setVisibility(View.GONE);
        if (fullPlanCard != null) fullPlanCard.setVisibility(View.GONE);

// 显示3天体验计划内容
        displayThreeDayPlan(diagnosis.getThreeDayPlan());

// 设置按钮监听器
        binding.btnViewFullReport.setOnClickListener(v -> {
            // Ownership is read from LiveData when the button is tapped, not when the listener is
            // created, so a later ownership update is included; null counts as not purchased. The
            // optional extras are added only when their values exist.
            String reportContent = diagnosis.getFullDiagnosisReport();

            // 读取当前是否已拥有完整计划
            Boolean isPurchased = homeViewModel.getHasFullPlan().getValue();

            Intent intent = new Intent(getContext(), DiagnosisReportActivity.class);
            intent.putExtra("fullDiagnosisReport", reportContent);
            intent.putExtra("threeDayPlan", diagnosis.getThreeDayPlan());

            // 传递是否已购买完整计划
            intent.putExtra("hasFullPlan", isPurchased != null && isPurchased);

            if (diagnosis.getExamDate() != null) intent.putExtra("examDate", diagnosis.getExamDate());
            if (diagnosis.getCompetitivenessScore() != null) intent.putExtra("score", diagnosis.getCompetitivenessScore().intValue());

            String weak = ConversionPaymentHelper.extractTopWeakModules(diagnosis);
            if (weak != null && !weak.isEmpty()) intent.putExtra("weakModules", weak);
            if (diagnosis.getDailyStudyHours() != null) intent.putExtra("dailyHours", diagnosis.getDailyStudyHours());

            startActivity(intent);
        });

        // The card opens the three-day plan screen with this diagnosis's plan.
        binding.cardThreeDayPlan.setOnClickListener(v -> startActivity(new Intent(getContext(), ThreeDayPlanActivity.class)
                .putExtra("threeDayPlan", diagnosis.getThreeDayPlan())));

        binding.btnThreeDayPlan.setOnClickListener(v -> {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
            // stacking a new one, and navigateToDashboard is the extra it receives.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("navigateToDashboard", true);
            // 复用已有的 MainActivity 实例
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });

        // Login is checked here and again inside checkAndNavigateToPayment, which also requires a
        // stored user id and token.
        binding.btnFullPlan.setOnClickListener(v -> {
            // 检查登录状态
            if (!SharedPreferencesUtil.isLoggedIn(requireContext())) {
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 检查是否已拥有完整计划，若没有则调用接口再次确认，然后跳转
            checkAndNavigateToPayment();
        });

        binding.btnRediagnosis.setOnClickListener(v -> {
            // 重新诊断：重置表单，允许用户重新填写
            resetDiagnosisForm();
        });

        // 跳转到题库
        binding.btnQuestionBank.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), QuestionBankActivity.class);
            startActivity(intent);
        });

        // 延迟滚动到底部，确保布局已测量
        binding.getRoot().postDelayed(() -> {
            // Runs 300 ms after the result is shown and then posts once more, so fullScroll acts
            // after the result layout has been measured. It applies only when the binding root is
            // a ScrollView, and any exception from the scroll is swallowed.
            try {
                View rootView = binding.getRoot();
                if (rootView != null && rootView instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) rootView;
                    scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                }
            } catch (Exception e) {
                // 忽略滚动错误
            }
        }, 300);
    }

    /**
     * 根据是否拥有完整计划更新UI显示
     * @param hasFullPlan 是否拥有完整计划
     */
    private void updateUIForFullPlan(boolean hasFullPlan) {
        // Ignored unless the result layout is visible, which showDiagnosisResult arranges.
        // Ownership updates that arrive while the form is showing therefore change nothing.
        if (binding == null || binding.layoutDiagnosisResult.getVisibility() != View.VISIBLE) {
            return;
        }

        Log.d("HomeFragment", "updateUIForFullPlan: hasFullPlan = " + hasFullPlan);

        // findViewById returns null for ids that this layout lacks, hence the null checks. When
        // the action-button container is missing, the full-plan and rediagnosis buttons are
        // toggled one by one instead.
        View threeDayCard = binding.getRoot().findViewById(R.id.card_three_day_plan);
        View fullPlanCard = binding.getRoot().findViewById(R.id.card_full_plan);
        View layoutActionButtons = binding.getRoot().findViewById(R.id.layout_action_buttons);

        if (hasFullPlan) {
            // 用户已购买完整计划：完全隐藏3天体验计划和操作按钮，只显示完整计划
            Log.d("HomeFragment", "用户已购买完整计划，隐藏不需要的UI");
            
            if (threeDayCard != null) {
                threeDayCard.setVisibility(View.GONE);
                Log.d("HomeFragment", "已隐藏3日体验计划卡片");
            }
            if (binding.btnThreeDayPlan != null) binding.btnThreeDayPlan.setVisibility(View.GONE);
            
            if (layoutActionButtons != null) {
                layoutActionButtons.setVisibility(View.GONE);
                Log.d("HomeFragment", "已隐藏操作按钮容器");
            } else {
                // 如果layout id不存在，单独隐藏按钮
                if (binding.btnFullPlan != null) binding.btnFullPlan.setVisibility(View.GONE);
                if (binding.btnRediagnosis != null) binding.btnRediagnosis.setVisibility(View.GONE);
            }
            
            // 显示完整计划内容
            showFullPlanContent();
        } else {
            // 用户未购买完整计划：显示3天体验计划和操作按钮
            Log.d("HomeFragment", "用户未购买完整计划，显示所有内容");
            
            // 显示3天体验计划
            if (threeDayCard != null) {
                threeDayCard.setVisibility(View.VISIBLE);
                Log.d("HomeFragment", "已显示3日体验计划卡片");
            }
            if (binding.btnThreeDayPlan != null) binding.btnThreeDayPlan.setVisibility(View.VISIBLE);
            
            // 显示操作按钮
            if (layoutActionButtons != null) {
                layoutActionButtons.setVisibility(View.VISIBLE);
                Log.d("HomeFragment", "已显示操作按钮容器");
            } else {
                if (binding.btnFullPlan != null) binding.btnFullPlan.setVisibility(View.VISIBLE);
                if (binding.btnRediagnosis != null) binding.btnRediagnosis.setVisibility(View.VISIBLE);
            }
            
            // 隐藏完整计划卡片（因为还没购买）
            if (fullPlanCard != null) fullPlanCard.setVisibility(View.GONE);
        }
    }

    /**
     * 显示完整计划内容
     */
    private void showFullPlanContent() {
        // Shows the full-plan card and wires its study-plan button each time ownership is
        // confirmed; each call replaces the button's earlier listener. A missing card or button is
        // only logged.
        Log.d("HomeFragment", "showFullPlanContent: 显示完整计划卡片");
        
        View fullPlanCard = binding.getRoot().findViewById(R.id.card_full_plan);
        if (fullPlanCard != null) {
            fullPlanCard.setVisibility(View.VISIBLE);
            Log.d("HomeFragment", "完整计划卡片已显示");
        } else {
            Log.e("HomeFragment", "找不到完整计划卡片");
        }

        View btnViewStudyPlan = binding.getRoot().findViewById(R.id.btn_view_study_plan);
        if (btnViewStudyPlan != null) {
            btnViewStudyPlan.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), StudyPlanListActivity.class);
                startActivity(intent);
            });
        } else {
            Log.e("HomeFragment", "找不到查看学习计划按钮");
        }
    }

    /**
     * 更新完整计划内容显示
     * @param fullPlan 完整计划数据
     */
    private void updateFullPlanContent(StudyPlan fullPlan) {
        // Returns early when the view is gone or no plan arrived. Each text view is looked up by
        // id and skipped if absent, so partial layouts are tolerated.
        if (binding == null || fullPlan == null) return;

        // 更新计划天数
        TextView textFullPlanDays = binding.getRoot().findViewById(R.id.text_full_plan_days);
        if (textFullPlanDays != null && fullPlan.getTotalDays() != null) {
            textFullPlanDays.setText(fullPlan.getTotalDays() + " 天");
        }

        // 更新完成率
        TextView textFullPlanProgress = binding.getRoot().findViewById(R.id.text_full_plan_progress);
        // Progress uses completionRate when present, otherwise completedDays / totalDays * 100;
        // for example, 15 of 60 days gives 25.0%. A zero or missing total, or missing completed
        // days, shows 0%.
        if (textFullPlanProgress != null) {
            if (fullPlan.getCompletionRate() != null) {
                // %.1f%% prints one decimal place and a literal percent sign, with the default
                // locale's decimal separator.
                textFullPlanProgress.setText(String.format("%.1f%%", fullPlan.getCompletionRate()));
            } else if (fullPlan.getTotalDays() != null && fullPlan.getCompletedDays() != null && fullPlan.getTotalDays() > 0) {
                // 如果没有completionRate字段，但有totalDays和completedDays，则计算完成率
                double rate = fullPlan.getCompletedDays().doubleValue() / fullPlan.getTotalDays().doubleValue() * 100;
                textFullPlanProgress.setText(String.format("%.1f%%", rate));
            } else {
                textFullPlanProgress.setText("0%");
            }
        }

        // 更新计划描述
        TextView textFullPlanDescription = binding.getRoot().findViewById(R.id.text_full_plan_description);
        if (textFullPlanDescription != null) {
            // 检查是否有实际内容，避免显示空卡片
            String description = fullPlan.getPlanDescription();
            // A null or blank description leaves the layout's existing text instead of clearing
            // it.
            if (description != null && !description.trim().isEmpty()) {
                textFullPlanDescription.setText(description);
            }
            // 如果没有描述，保留原有文字
        }
    }

    /**
     * 显示能力雷达数据
     */
    private void displayAbilityRadarData(String abilityRadarDataJson) {
        // Expects a JSON object mapping ability names to integer scores. For example, {"speed":
        // 72} becomes one row with "speed:", a bar at 72 and a score label built from 72. The
        // container is emptied first, so rows never accumulate across results.
        LinearLayout layoutItems = binding.layoutAbilityItems;
        layoutItems.removeAllViews();

        if (abilityRadarDataJson != null && !abilityRadarDataJson.trim().isEmpty()) {
            try {
                JsonObject abilityData = JsonParser.parseString(abilityRadarDataJson).getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : abilityData.entrySet()) {
                    String itemName = entry.getKey();
                    // A value that cannot be read as an int throws into the catch below. Rows
                    // built before it stay, and the error text is appended after them.
                    int itemScore = entry.getValue().getAsInt();

                    // 创建每个能力维度的视图
                    LinearLayout itemLayout = new LinearLayout(getContext());
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    itemLayout.setPadding(0, 8, 0, 8);

                    // 能力名称
                    TextView tvName = new TextView(getContext());
                    tvName.setText(itemName + ":");
                    tvName.setTextSize(14);
                    // The name and the bar share the row width 1:2 through zero widths with
                    // weights; the score text takes only the width it needs.
                    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    tvName.setLayoutParams(nameParams);
                    itemLayout.addView(tvName);

                    // 进度条
                    ProgressBar progressBar = new ProgressBar(getContext(), null,
                            android.R.attr.progressBarStyleHorizontal);
                    // The bar's maximum is 100. ProgressBar constrains progress to its range, so
                    // an out-of-range score is drawn at an end of the bar while the label shows
                    // the raw number.
                    progressBar.setMax(100);
                    progressBar.setProgress(itemScore);
                    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                    progressBar.setLayoutParams(progressParams);
                    itemLayout.addView(progressBar);

                    // 分数
                    TextView tvScore = new TextView(getContext());
                    tvScore.setText(itemScore + "分");
                    tvScore.setTextSize(14);
                    tvScore.setPadding(16, 0, 0, 0);
                    LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvScore.setLayoutParams(scoreParams);
                    itemLayout.addView(tvScore);

                    layoutItems.addView(itemLayout);
                }
            } catch (Exception e) {
                // 如果解析失败，显示错误提示
                TextView tvError = new TextView(getContext());
                tvError.setText("能力评估数据解析失败");
                tvError.setTextSize(14);
                tvError.setTextColor(0xFF666666);
                layoutItems.addView(tvError);
            }
        } else {
            TextView tvEmpty = new TextView(getContext());
            tvEmpty.setText("暂无能力评估数据");
            tvEmpty.setTextSize(14);
            tvEmpty.setTextColor(0xFF666666);
            layoutItems.addView(tvEmpty);
        }
    }

    /**
     * 显示策略分析
     */
    private void displayStrategyAnalysis(String strategyAnalysisJson) {
        // Only the two keys checked below are formatted: one holding an array of module names,
        // printed as bullets, and one holding an object of name to percent. For example, {"x": 40}
        // gives "  • x: 40%". A parse or type error shows the raw string instead.
        if (strategyAnalysisJson != null && !strategyAnalysisJson.trim().isEmpty()) {
            try {
                // 尝试解析JSON
                JsonObject strategyData = JsonParser.parseString(strategyAnalysisJson).getAsJsonObject();

                StringBuilder formattedText = new StringBuilder();

                // 解析重点模块
                if (strategyData.has("重点模块")) {
                    formattedText.append("重点模块：\n");
                    JsonElement modulesElement = strategyData.get("重点模块");
                    if (modulesElement.isJsonArray()) {
                        com.google.gson.JsonArray modulesArray = modulesElement.getAsJsonArray();
                        for (JsonElement moduleElement : modulesArray) {
                            formattedText.append("  • ").append(moduleElement.getAsString()).append("\n");
                        }
                    }
                    formattedText.append("\n");
                }

                // 解析时间分配
                if (strategyData.has("时间分配")) {
                    formattedText.append("时间分配：\n");
                    JsonElement timeElement = strategyData.get("时间分配");
                    if (timeElement.isJsonObject()) {
                        JsonObject timeObject = timeElement.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : timeObject.entrySet()) {
                            formattedText.append("  • ").append(entry.getKey()).append(": ")
                                    .append(entry.getValue().getAsInt()).append("%\n");
                        }
                    }
                }

                // formattedText is empty only when neither key is present, and in that case the
                // raw JSON text is shown unchanged.
                String displayText = formattedText.length() > 0 ? formattedText.toString() : strategyAnalysisJson;
                binding.textStrategyAnalysis.setText(displayText);
            } catch (Exception e) {
                // 如果解析失败，直接显示原始文本
                binding.textStrategyAnalysis.setText(strategyAnalysisJson);
            }
        } else {
            binding.textStrategyAnalysis.setText("暂无策略分析数据");
        }
    }

    /**
     * 显示3日体验计划
     */
    private void displayThreeDayPlan(String threeDayPlanJson) {
        // Each top-level key is treated as a day whose value must be an object with optional
        // morning and afternoon strings. The key is upper-cased for the title, so day1 becomes
        // DAY1. A day value that is not an object throws, which keeps the days already added and
        // appends the error text.
        LinearLayout layoutDays = binding.layoutThreeDayPlan;
        layoutDays.removeAllViews();

        if (threeDayPlanJson != null && !threeDayPlanJson.trim().isEmpty()) {
            try {
                JsonObject planData = JsonParser.parseString(threeDayPlanJson).getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : planData.entrySet()) {
                    String dayKey = entry.getKey();
                    JsonObject dayData = entry.getValue().getAsJsonObject();

                    // 创建每天的计划视图
                    TextView tvDayTitle = new TextView(getContext());
                    tvDayTitle.setText(dayKey.toUpperCase() + " 计划");
                    tvDayTitle.setTextSize(16);
                    tvDayTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                    tvDayTitle.setPadding(0, 16, 0, 8);
                    layoutDays.addView(tvDayTitle);

                    if (dayData.has("morning")) {
                        TextView tvMorning = new TextView(getContext());
                        tvMorning.setText("  上午：" + dayData.get("morning").getAsString());
                        tvMorning.setTextSize(14);
                        tvMorning.setPadding(0, 4, 0, 4);
                        layoutDays.addView(tvMorning);
                    }

                    if (dayData.has("afternoon")) {
                        TextView tvAfternoon = new TextView(getContext());
                        tvAfternoon.setText("  下午：" + dayData.get("afternoon").getAsString());
                        tvAfternoon.setTextSize(14);
                        tvAfternoon.setPadding(0, 4, 0, 4);
                        layoutDays.addView(tvAfternoon);
                    }
                }
            } catch (Exception e) {
                // 如果解析失败，显示错误信息
                TextView tvError = new TextView(getContext());
                tvError.setText("3日体验计划数据解析失败");
                tvError.setTextSize(14);
                tvError.setTextColor(0xFF666666);
                layoutDays.addView(tvError);
            }
        } else {
            TextView tvEmpty = new TextView(getContext());
            tvEmpty.setText("暂无3日体验计划");
            tvEmpty.setTextSize(14);
            tvEmpty.setTextColor(0xFF666666);
            layoutDays.addView(tvEmpty);
        }
    }

    /**
     * 重置诊断表单，允许用户重新填写
     */
    private void resetDiagnosisForm() {
        // 重置职级选择
        if (binding.spinnerPosition.getAdapter() != null && binding.spinnerPosition.getAdapter().getCount() > 0) {
            // Restores the defaults from setupUI and onCreateView. Each spinner is moved only when
            // its adapter has items, because the category and major adapters can still be empty if
            // loading has not finished.
            binding.spinnerPosition.setSelection(0);
        }

        // 重置复习阶段选择
        if (binding.spinnerLevel.getAdapter() != null && binding.spinnerLevel.getAdapter().getCount() > 0) {
            binding.spinnerLevel.setSelection(0);
        }

        // 重置专业选择
        if (binding.spinnerMajorCategory.getAdapter() != null && binding.spinnerMajorCategory.getAdapter().getCount() > 0) {
            // If this changes the selection, the category listener clears the major list as it
            // would for a user's choice; selectedMajor is also cleared directly below in case no
            // selection event fires.
            binding.spinnerMajorCategory.setSelection(0);
        }
        if (binding.spinnerMajor.getAdapter() != null && binding.spinnerMajor.getAdapter().getCount() > 0) {
            binding.spinnerMajor.setSelection(0);
        }
        if (binding.editTextMajorSearch != null) {
            binding.editTextMajorSearch.setText("");
        }
        selectedMajor = null;

        // 重置学历选择
        if (binding.spinnerEducation.getAdapter() != null) {
            int count = binding.spinnerEducation.getAdapter().getCount();
            if (count > 1) {
                // Index 1 exists only when count > 1, and it is the same default that setupUI
                // selects.
                binding.spinnerEducation.setSelection(1); // 默认选择本科
            }
        }

        // 重置考试类型（默认国考）
        binding.radioNational.setChecked(true);
        binding.radioProvincial.setChecked(false);
        // Hidden explicitly as well, so the row matches the national default whatever the radio
        // listener has done.
        binding.layoutProvince.setVisibility(View.GONE);
        if (binding.spinnerProvince.getAdapter() != null && binding.spinnerProvince.getAdapter().getCount() > 0) {
            binding.spinnerProvince.setSelection(0); // 默认选择北京
        }

        // 重置日学习小时
        binding.seekBarHours.setProgress(3); // 进度3，即每日5小时（2+3）
        // Called explicitly because the seek bar's change listener does not fire when setProgress
        // leaves the progress unchanged.
        updateHoursDisplay();

        // 重置日期显示（默认一年后）
        selectedDate = Calendar.getInstance();
        // A new Calendar replaces the old one, so the time of day resets to now along with the
        // date.
        selectedDate.add(Calendar.YEAR, 1);
        updateDateDisplay();

        // 清除诊断结果
        homeViewModel.clearDiagnosisResult();
        
        // 切换回表单视图
        binding.layoutDiagnosisResult.setVisibility(View.GONE);
        // With the form visible again, onResume goes back to reloading the saved diagnosis, and
        // updateUIForFullPlan ignores ownership updates until a new result is shown.
        binding.layoutDiagnosisForm.setVisibility(View.VISIBLE);
        
        // 滚动到顶部
        try {
            View rootView = binding.getRoot();
            if (rootView != null && rootView instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) rootView;
                scrollView.smoothScrollTo(0, 0);
            }
        } catch (Exception e) {
            // 忽略滚动错误
        }

        Toast.makeText(getContext(), "已重置诊断表单，可以重新填写信息", Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新学习时间显示
     */
    private void updateHoursDisplay() {
        // Progress 0 means 2 hours, so the bar's whole range is shifted by two. Submit uses the
        // same +2 offset, which keeps the display and the sent value in step.
        int hours = binding.seekBarHours.getProgress() + 2; // 进度值加2即为小时数
        if (binding.textHoursDisplay != null) {
            binding.textHoursDisplay.setText(hours + "小时");
        }
    }

    /**
     * 格式化诊断报告文本，使其更适合显示
     */
    private String formatDiagnosisReport(String rawReport) {
        // Blank input returns a fixed message. A JSON object goes through formatJsonReport, and
        // anything that is not a JSON object, whether plain text or a JSON array, is formatted as
        // plain text. An object that produces no output returns the raw string.
        if (rawReport == null || rawReport.trim().isEmpty()) {
            return "暂无完整诊断报告内容。\n\n请稍后再试，或联系客服获取帮助。";
        }

        try {
            // 尝试按JSON解析，如果失败则按纯文本处理
            JsonObject reportJson = JsonParser.parseString(rawReport).getAsJsonObject();
            StringBuilder formatted = new StringBuilder();
            formatJsonReport(reportJson, formatted);
            return formatted.length() > 0 ? formatted.toString() : rawReport;
        } catch (Exception e) {
            // 按纯文本处理
            return formatPlainTextReport(rawReport);
        }
    }

    /**
     * 格式化JSON格式的诊断报告
     */
    private void formatJsonReport(JsonObject reportJson, StringBuilder formatted) {
        // 按优先级显示各个部分
        if (reportJson.has("fullDiagnosisReport")) {
            // A fullDiagnosisReport field takes over completely; every other key in the object is
            // ignored.
            String content = reportJson.get("fullDiagnosisReport").getAsString();
            formatted.append(formatPlainTextReport(content));
            return;
        }

        for (Map.Entry<String, JsonElement> entry : reportJson.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            // 添加标题
            formatted.append("【").append(key).append("】\n\n");

            // Primitive values are written as text. Arrays, objects and JSON null are written as
            // their JSON text under the same bracketed heading.
            if (value.isJsonPrimitive()) {
                formatted.append(value.getAsString()).append("\n\n");
            } else {
                // 对于复杂对象，格式化显示
                formatted.append(value.toString()).append("\n\n");
            }
        }
    }

    /**
     * 格式化纯文本诊断报告
     */
    private String formatPlainTextReport(String rawText) {
        // The replacements run in this order: runs of three or more newlines shrink to two, each
        // asterisk and the whitespace after it becomes a bullet, every run of digits followed by a
        // dot gets a newline in front, and repeated blank lines shrink again. "1. a\n\n\n\n2. b"
        // becomes "\n1. a\n\n\n2. b" after the third step, and "1. a\n\n2. b" after the last step
        // and trim.
        if (rawText == null || rawText.trim().isEmpty()) {
            return "暂无诊断报告内容";
        }

        // 添加段落分隔，使文本更易读
        String formatted = rawText
                .replaceAll("\n{3,}", "\n\n")  // 合并多余空行
                .replaceAll("\\*\\s*", "• ")  // 将*替换为项目符号
                .replaceAll("\\d+\\.\\s*", "\n$0")  // 数字列表添加换行
                .replaceAll("\n\n+", "\n\n");  // 统一段落间距

        return formatted.trim();
    }

    /**
     * 分享诊断报告
     */
    private void shareDiagnosisReport(String reportText) {
        // Sends the report as plain text through the system chooser, with a fixed heading
        // prepended; any exception while starting it is reported in a toast.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "智能备考诊断报告");
            shareIntent.putExtra(Intent.EXTRA_TEXT, 
                    "智能备考诊断报告\n\n" + reportText);
            startActivity(Intent.createChooser(shareIntent, "分享诊断报告"));
        } catch (Exception e) {
            Toast.makeText(getContext(), "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载专业门类列表
     */
    private void loadMajorCategories() {
        // Both outcomes build the category adapter with a prompt row at position 0, so the
        // listener's p - 1 mapping holds; on failure a fixed list of twelve categories is used. An
        // unsuccessful response, or one without data, leaves the empty adapter from setupUI in
        // place.
        apiService.getMajorCategories().enqueue(new Callback<ApiResponse<List<String>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<String>>> call, Response<ApiResponse<List<String>>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<String>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // majorCategories is replaced even if the view has gone; the adapter is
                        // built only while both binding and a context exist.
                        majorCategories = apiResponse.getData();
                        
                        // 构建带"请选择专业门类"的列表
                        List<String> categories = new ArrayList<>();
                        if (binding != null && getContext() != null) {
                            categories.add("请选择专业门类");
                            categories.addAll(majorCategories);
                            
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                                android.R.layout.simple_spinner_item, categories);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            binding.spinnerMajorCategory.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<String>>> call, Throwable t) {
                // 如果加载失败，使用默认的专业门类列表
                majorCategories = new ArrayList<>();
                majorCategories.add("哲学门类");
                majorCategories.add("经济学门类");
                majorCategories.add("法学门类");
                majorCategories.add("教育学门类");
                majorCategories.add("文学门类");
                majorCategories.add("历史学门类");
                majorCategories.add("理学门类");
                majorCategories.add("工学门类");
                majorCategories.add("农学门类");
                majorCategories.add("医学门类");
                majorCategories.add("管理学门类");
                majorCategories.add("艺术学门类");
                
                // 构建带"请选择专业门类"的列表
                List<String> categories = new ArrayList<>();
                if (binding != null && getContext() != null) {
                    categories.add("请选择专业门类");
                    categories.addAll(majorCategories);
                    
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, categories);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    binding.spinnerMajorCategory.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * 根据专业门类加载专业列表
     */
    private void loadMajorsByCategory(String category) {
        apiService.getMajorsByCategory(category).enqueue(new Callback<ApiResponse<List<Major>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Major>>> call, Response<ApiResponse<List<Major>>> response) {
                if (binding == null || getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Major>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // currentMajors and the adapter must change together, because the major
                        // listener indexes currentMajors with the spinner position minus one.
                        currentMajors = apiResponse.getData();

                        // 构建带"请选择具体专业"的列表（顶部添加null作为占位）
                        List<Major> majors = new ArrayList<>();
                        // The null entry is the prompt row. The overridden getView and
                        // getDropDownView show prompt text for it and getMajorName for every other
                        // entry, rather than ArrayAdapter's default rendering through toString.
                        majors.add(null);  // 占位项，用于提示用户
                        majors.addAll(currentMajors);

                        ArrayAdapter<Major> adapter = new ArrayAdapter<Major>(getContext(),
                                android.R.layout.simple_spinner_item, majors) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Reuses convertView when given; otherwise it inflates the same
                                // platform layout the adapter was built with, whose root is a
                                // TextView, so the cast holds.
                                TextView textView = (TextView) (convertView == null ?
                                        LayoutInflater.from(getContext()).inflate(
                                                android.R.layout.simple_spinner_item, parent, false) : convertView);
                                Major major = getItem(position);
                                textView.setText(major != null ? major.getMajorName() : "请选择具体专业");
                                return textView;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                TextView textView = (TextView) (convertView == null ?
                                        LayoutInflater.from(getContext()).inflate(
                                                android.R.layout.simple_spinner_dropdown_item, parent, false) : convertView);
                                Major major = getItem(position);
                                textView.setText(major != null ? major.getMajorName() : "请选择具体专业");
                                return textView;
                            }
                        };
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // After a new adapter and selection 0, the spinner rests on the prompt
                        // row, and selectedMajor is cleared directly so no earlier major survives
                        // the reload.
                        binding.spinnerMajor.setAdapter(adapter);

                        // 默认选中第一项（"请选择具体专业"提示）
                        binding.spinnerMajor.setSelection(0);
                        selectedMajor = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Major>>> call, Throwable t) {
                if (binding != null && getContext() != null) {
                    Toast.makeText(getContext(), "加载专业列表失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 加载二级专业列表
     */
    private void loadMajorsByParent(Long parentId) {
        // Unlike the category load, an empty sub-major list is ignored, so a parent without
        // children stays in the spinner and in selectedMajor. Request failures are dropped without
        // a message.
        apiService.getMajorsByParent(parentId).enqueue(new Callback<ApiResponse<List<Major>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Major>>> call, Response<ApiResponse<List<Major>>> response) {
                if (binding == null || getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Major>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null && !apiResponse.getData().isEmpty()) {
                        List<Major> subMajors = apiResponse.getData();
                        // 用二级专业替换当前专业列表（用于选择）
                        currentMajors = subMajors;

                        // 构建带"请选择具体专业"的列表（顶部添加null作为占位）
                        List<Major> majors = new ArrayList<>();
                        majors.add(null);  // 占位项，用于提示用户
                        majors.addAll(subMajors);

                        ArrayAdapter<Major> adapter = new ArrayAdapter<Major>(getContext(),
                                android.R.layout.simple_spinner_item, majors) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView textView = (TextView) (convertView == null ?
                                        LayoutInflater.from(getContext()).inflate(
                                                android.R.layout.simple_spinner_item, parent, false) : convertView);
                                Major major = getItem(position);
                                textView.setText(major != null ? major.getMajorName() : "请选择具体专业");
                                return textView;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                TextView textView = (TextView) (convertView == null ?
                                        LayoutInflater.from(getContext()).inflate(
                                                android.R.layout.simple_spinner_dropdown_item, parent, false) : convertView);
                                Major major = getItem(position);
                                textView.setText(major != null ? major.getMajorName() : "请选择具体专业");
                                return textView;
                            }
                        };
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        binding.spinnerMajor.setAdapter(adapter);

                        // 默认选中第一项（"请选择具体专业"提示）
                        binding.spinnerMajor.setSelection(0);
                        // Clearing here undoes the parent chosen in the listener, so until a
                        // sub-major is picked, submission falls back to the search box text.
                        selectedMajor = null;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Major>>> call, Throwable t) {
                // 加载失败不影响主流程
            }
        });
    }

    /**
     * 搜索专业
     */
    private void searchMajors(String keyword) {
        apiService.searchMajors(keyword).enqueue(new Callback<ApiResponse<List<Major>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Major>>> call, Response<ApiResponse<List<Major>>> response) {
                // Checks only for a context, which the result dialog and toasts need. An
                // unsuccessful response, or one without data, shows nothing at all.
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<List<Major>> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        List<Major> results = apiResponse.getData();
                        if (!results.isEmpty()) {
                            // 显示搜索结果对话框
                            showMajorSearchResults(results);
                        } else {
                            Toast.makeText(getContext(), "未找到相关专业", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Major>>> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "搜索失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示专业搜索结果
     */
    private void showMajorSearchResults(List<Major> results) {
        // Dialog rows follow the order of results, so the clicked index picks the matching Major
        // from the same list.
        String[] majorNames = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            Major major = results.get(i);
            majorNames[i] = major.getMajorName();
        }

        new AlertDialog.Builder(getContext())
            .setTitle("搜索结果")
            .setItems(majorNames, (dialog, which) -> {
                Major selected = results.get(which);
                // The choice goes into selectedMajor and the search box, not into the major
                // spinner. Submit reads selectedMajor first, so it wins over whatever the spinner
                // shows until a spinner selection or a list reload clears it.
                selectedMajor = selected;
                if (binding.editTextMajorSearch != null) {
                    binding.editTextMajorSearch.setText(selected.getMajorName());
                }
                Toast.makeText(getContext(), "已选择: " + selected.getMajorName(), Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("取消", null)
            .show();
    }

    @Override
    public void onResume() {
        // With the form showing, it retries loading the saved diagnosis. With a result showing, it
        // checks ownership again for a logged-in user with an id, so returning from another screen
        // can switch the result view to the full plan. Nothing happens before the view exists.
        super.onResume();
        // 返回页面时，如果处于诊断表单页面，重新检查用户是否有诊断记录
        if (binding != null) {
            if (binding.layoutDiagnosisForm.getVisibility() == View.VISIBLE) {
                checkAndLoadUserDiagnosis();
            } else if (binding.layoutDiagnosisResult.getVisibility() == View.VISIBLE) {
                // 如果正在显示诊断结果，刷新完整计划状态
                if (SharedPreferencesUtil.isLoggedIn(requireContext())) {
                    User user = SharedPreferencesUtil.getUser(requireContext());
                    if (user != null && user.getId() != null) {
                        homeViewModel.checkUserFullPlan(user.getId());
                    }
                }
            }
        }
    }

    /**
     * 检查并跳转到支付页面
     */
    private void checkAndNavigateToPayment() {
        // Requires a logged-in user with an id and a stored token, showing a toast and stopping at
        // each missing piece. The token gets a "Bearer " prefix unless it already has one, so abc
        // becomes "Bearer abc".
        if (!SharedPreferencesUtil.isLoggedIn(requireContext())) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        User user = SharedPreferencesUtil.getUser(requireContext());
        if (user == null || user.getId() == null) {
            Toast.makeText(getContext(), "用户信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 调用接口检查是否已拥有完整计划（二次确认）
        String token = SharedPreferencesUtil.getToken(requireContext());
        if (token == null) {
            Toast.makeText(getContext(), "登录状态失效，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        
        // The server's answer decides the outcome. Already owned shows a toast. Not owned records
        // UNLOCK_CLICK and opens the intent built from currentDiagnosis. An unsuccessful HTTP or
        // API response does nothing.
        RetrofitClient.getInstance().getApiService()
            .hasUserFullPlan(token, user.getId())
            .enqueue(new Callback<ApiResponse<ApiService.CheckFullPlanResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, 
                                     Response<ApiResponse<ApiService.CheckFullPlanResponse>> response) {
                    if (getContext() == null) return;
                    
                    if (response.isSuccessful() && response.body() != null) {
                        ApiResponse<ApiService.CheckFullPlanResponse> apiResponse = response.body();
                        if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                            if (apiResponse.getData().isHasFullPlan()) {
                                // 已购买，提示用户
                                Toast.makeText(getContext(), "您已经有完整计划了！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 未购买，打点并跳转支付
                            FunnelTracker.track(getContext(), "UNLOCK_CLICK");
                            Intent intent = ConversionPaymentHelper.buildFullPlanIntent(
                                getContext(), "diagnosis", currentDiagnosis);
                            startActivity(intent);
                        }
                    }
                }
                
                @Override
                public void onFailure(Call<ApiResponse<ApiService.CheckFullPlanResponse>> call, Throwable t) {
                    // Builds the same payment intent as the not-owned branch and records the same
                    // UNLOCK_CLICK event.
                    if (getContext() == null) return;
                    // 接口失败，默认允许跳转（避免阻塞用户）
                    FunnelTracker.track(getContext(), "UNLOCK_CLICK");
                    Intent intent = ConversionPaymentHelper.buildFullPlanIntent(
                        getContext(), "diagnosis", currentDiagnosis);
                    startActivity(intent);
                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the binding lets callbacks that outlive the view detect that it is gone. The
        // fragment's other fields, such as selectedMajor and majorCategories, remain until the
        // next onCreateView or reload replaces them.
        binding = null;
    }
}
