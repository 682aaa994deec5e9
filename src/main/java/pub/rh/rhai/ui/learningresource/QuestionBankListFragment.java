/*
 * Shows the question banks of one type, passed in as a fragment argument, and, for two specific
 * types, an extra card that asks the server to build or load a bank from spinner choices. onCreate
 * stores the type; onCreateView binds views, wires the list, picks which card to show and then
 * calls checkLoginState, which caches a "Bearer "-prefixed token and fetches the list. authToken
 * is the shared state: while it is null, the list load, the real-exam request and the AI request
 * all stop early. Each successful generate, append or AI load opens QuestionPracticeActivity and
 * then reloads the list. The paper-type spinner is rebuilt from the exam-type radio and the
 * province whenever either changes, including changes made by the diagnosis callback.
 */
package pub.rh.rhai.ui.learningresource;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import pub.rh.rhai.R;
import pub.rh.rhai.model.QuestionBank;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 题库列表Fragment
 * 根据传入的bankType筛选显示对应类型的题库
 */
public class QuestionBankListFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads, so the type lives in the fragment
     * arguments rather than only in a field.
     */
    private static final String ARG_BANK_TYPE = "bank_type";

    /**
     * Null when the fragment has no arguments; loadQuestionBanks then returns at once. "REAL_EXAM"
     * and "AI_PRACTICE" each select a card; every other value hides both cards.
     */
    private String bankType;
    private RecyclerView recyclerViewBanks;
    private SwipeRefreshLayout swipeRefresh;
    private TextView textEmpty;
    private ProgressBar progressBar;
    /**
     * Created in setupRecyclerView. The list callback writes filtered results into it, so
     * setupRecyclerView must run before any loadQuestionBanks call.
     */
    private QuestionBankAdapter bankAdapter;
    
    // 生成真题库相关UI
    private CardView cardGenerateRealExam;
    /**
     * These views are configured only when bankType is "REAL_EXAM"; for other types they keep
     * whatever state the layout gives them.
     */
    private Spinner spinnerSubject;
    private Spinner spinnerYear;
    private RadioGroup radioGroupExamType;
    private RadioButton radioNational;
    private RadioButton radioProvincial;
    private LinearLayout layoutProvince;
    private Spinner spinnerProvince;
    /**
     * Options are never fixed. updatePaperTypeOptions swaps in a new adapter each time, and the
     * list may be empty, in which case getSelectedItem returns null.
     */
    private Spinner spinnerPaperType;
    private Button btnLoadRealExam;
    private ProgressBar progressBarGenerate;
    private TextView textGenerateStatus;
    
    // AI刷题相关UI
    private CardView cardAiPractice;
    /**
     * Configured only when bankType is "AI_PRACTICE" and the card exists in the layout.
     */
    private Spinner spinnerAiSubject;
    private Spinner spinnerAiChapter;
    private Button btnLoadAiPractice;
    private ProgressBar progressBarAi;
    private TextView textAiStatus;
    
    /**
     * Set only by checkLoginState, and it always starts with "Bearer " once set. It stays null
     * when the user is not logged in, which makes the three request methods bail out.
     */
    private String authToken;

    /**
     * Factory that puts the type into the arguments Bundle, which the framework keeps when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static QuestionBankListFragment newInstance(String bankType) {
        QuestionBankListFragment fragment = new QuestionBankListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BANK_TYPE, bankType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with its plain constructor; bankType then
        // stays null and the list never loads.
        if (getArguments() != null) {
            bankType = getArguments().getString(ARG_BANK_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_question_bank_list, container, false);

        recyclerViewBanks = view.findViewById(R.id.recycler_view_banks);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        textEmpty = view.findViewById(R.id.text_empty);
        progressBar = view.findViewById(R.id.progress_bar);
        
        // 初始化生成真题库相关UI
        cardGenerateRealExam = view.findViewById(R.id.card_generate_real_exam);
        spinnerSubject = view.findViewById(R.id.spinner_subject);
        spinnerYear = view.findViewById(R.id.spinner_year);
        radioGroupExamType = view.findViewById(R.id.radio_group_exam_type);
        radioNational = view.findViewById(R.id.radio_national);
        radioProvincial = view.findViewById(R.id.radio_provincial);
        layoutProvince = view.findViewById(R.id.layout_province);
        spinnerProvince = view.findViewById(R.id.spinner_province);
        spinnerPaperType = view.findViewById(R.id.spinner_paper_type);
        btnLoadRealExam = view.findViewById(R.id.btn_load_real_exam);
        progressBarGenerate = view.findViewById(R.id.progress_bar_generate);
        textGenerateStatus = view.findViewById(R.id.text_generate_status);
        
        // 初始化AI刷题相关UI
        cardAiPractice = view.findViewById(R.id.card_ai_practice);
        spinnerAiSubject = view.findViewById(R.id.spinner_ai_subject);
        spinnerAiChapter = view.findViewById(R.id.spinner_ai_chapter);
        btnLoadAiPractice = view.findViewById(R.id.btn_load_ai_practice);
        progressBarAi = view.findViewById(R.id.progress_bar_ai);
        textAiStatus = view.findViewById(R.id.text_ai_status);

        // Order matters here. The list must be wired before checkLoginState, whose load callback
        // uses bankAdapter and swipeRefresh, and the card setup reads the bankType that onCreate
        // already stored.
        setupRecyclerView();
        setupGenerateRealExamUI();
        checkLoginState();

        return view;
    }
    
    /**
     * 设置生成真题库UI
     */
    private void setupGenerateRealExamUI() {
        // The first match wins and returns, so a REAL_EXAM fragment never runs the AI setup and
        // the reverse.
        if ("REAL_EXAM".equals(bankType)) {
            setupRealExamUI();
            return;
        }
        // 如果是AI刷题，显示AI刷题卡片
        if ("AI_PRACTICE".equals(bankType)) {
            setupAiPracticeUI();
            return;
        }
        // 其他类型，隐藏生成真题库卡片和AI刷题卡片
        cardGenerateRealExam.setVisibility(View.GONE);
        // Only the AI card is null-checked. cardGenerateRealExam is used without a check, so the
        // layout must contain it.
        if (cardAiPractice != null) {
            cardAiPractice.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置真题库UI的初始化逻辑
     */
    private void setupRealExamUI() {
        // The AI card is not touched on this path, so its visibility is whatever the layout
        // declares.
        cardGenerateRealExam.setVisibility(View.VISIBLE);
        
        // 初始化科目选择（下拉选择器）
        String[] subjects = {"行测", "申论"};
        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, subjects);
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(subjectAdapter);
        // Index 0 is the first subject. generateRealExamBank casts the selected item to String,
        // which holds because the adapter is built from a String array.
        spinnerSubject.setSelection(0); // 默认选择第一个科目
        
        // 初始化年份选择（下拉选择器，只展示最近5年，默认选中最接近的那个）
        List<String> years = new ArrayList<>();
        // The list counts down from the current calendar year, so for year Y the entries are Y,
        // Y-1, Y-2, Y-3, Y-4 and index 0 is Y. The entries must stay plain digit strings because
        // generateRealExamBank runs Integer.parseInt on the selected one.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // 只展示最近5年
        for (int i = 0; i < 5; i++) {
            years.add(String.valueOf(currentYear - i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearAdapter);
        spinnerYear.setSelection(0); // 默认选择第一个（最接近的年份）
        
        // 初始化省份选择（下拉选择器，只展示列表中的省份和直辖市）
        String[] provinces = {
            "北京", "天津", "河北", "山西", "内蒙古",
            "辽宁", "吉林", "黑龙江", "上海", "江苏",
            "浙江", "安徽", "福建", "江西", "山东",
            "河南", "湖北", "湖南", "广东", "深圳",
            "广西", "海南", "重庆", "四川", "贵州",
            "云南", "西藏", "陕西", "甘肃", "青海",
            "宁夏", "新疆"
        };
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, provinces);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries are matched by exact string equality in two places: against the diagnosis
        // province in the callback, and against two names in updatePaperTypeOptions. Renaming an
        // entry silently breaks both matches.
        spinnerProvince.setAdapter(provinceAdapter);
        spinnerProvince.setSelection(0); // 默认选择第一个
        
        // 初始化卷面类型选择器（初始为空，根据考试类型动态更新）
        ArrayAdapter<String> paperTypeAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, new ArrayList<String>());
        // Starts empty on purpose. Real options arrive when updatePaperTypeOptions runs after the
        // exam type is set by the diagnosis callback or setDefaultExamType.
        paperTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaperType.setAdapter(paperTypeAdapter);
        
        // 设置考试类型单选按钮监听
        radioGroupExamType.setOnCheckedChangeListener((group, checkedId) -> {
            // Both branches rebuild the paper types; only the province row's visibility differs.
            // RadioGroup also fires this listener for programmatic setChecked calls, so the
            // diagnosis and default paths pass through here as well.
            if (checkedId == radioProvincial.getId()) {
                layoutProvince.setVisibility(View.VISIBLE);
                updatePaperTypeOptions();
            } else {
                layoutProvince.setVisibility(View.GONE);
                updatePaperTypeOptions();
            }
        });
        
        // 设置省份选择监听（省考时，省份改变后更新卷面类型）
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Province changes only matter for provincial exams, since national options do not
                // depend on the province. This guard also stops the spinner's initial selection
                // callback, which fires after layout, from replacing the national options.
                if (radioProvincial != null && radioProvincial.isChecked()) {
                    updatePaperTypeOptions();
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // 从用户诊断信息获取考试类型、省份
        loadUserDiagnosisAndSetDefaults();
        
        // 生成真题库按钮点击事件
        btnLoadRealExam.setOnClickListener(v -> generateRealExamBank());
    }
    
    /**
     * 从用户诊断信息加载默认值
     */
    private void loadUserDiagnosisAndSetDefaults() {
        // Without a stored user id there is nothing to ask the server for, so national defaults
        // are applied at once with no network call.
        User user = SharedPreferencesUtil.getUser(getContext());
        if (user == null || user.getId() == null) {
            // 如果没有用户信息，使用默认值
            setDefaultExamType();
            return;
        }
        
        String token = SharedPreferencesUtil.getToken(getContext());
        // Normalises the stored token to the header form: "abc" becomes "Bearer abc", "Bearer abc"
        // is kept, and null becomes "Bearer " with nothing after it. The same block appears in
        // appendQuestionsToBank and checkLoginState.
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }
        
        // Asynchronous. Retrofit on Android delivers the callback on the main thread, which lets
        // the branches below touch views directly.
        RetrofitClient.getInstance().getApiService().getDiagnosis(token, user.getId())
                .enqueue(new Callback<ApiResponse<UserDiagnosis>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<UserDiagnosis>> call, 
                                         Response<ApiResponse<UserDiagnosis>> response) {
                        // If the HTTP call fails, the body is missing or the server flag is false,
                        // the user falls back to national defaults, the same as a network failure.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            UserDiagnosis diagnosis = response.body().getData();
                            if (diagnosis != null) {
                                // 设置考试类型
                                String examType = diagnosis.getExamType();
                                // Only the exact provincial label selects the provincial radio.
                                // Any other value, null included, falls into the national branch.
                                if ("省考".equals(examType)) {
                                    // This setChecked also triggers the radio-group listener,
                                    // which shows the province row and rebuilds the paper types
                                    // before the lines below run.
                                    radioProvincial.setChecked(true);
                                    radioNational.setChecked(false);
                                    layoutProvince.setVisibility(View.VISIBLE);
                                    
                                    // 设置省份（精确匹配），选中后由省份监听更新卷面类型
                                    String province = diagnosis.getProvince();
                                    if (province != null && !province.isEmpty()
                                            && spinnerProvince.getAdapter() != null) {
                                        // Linear scan with exact equality. On a match the
                                        // selection change fires the province listener, and since
                                        // the radio is now provincial that listener rebuilds the
                                        // paper types, which is why the method returns here. When
                                        // no entry matches, control falls through to the direct
                                        // rebuild, which uses whichever province the spinner
                                        // currently shows.
                                        for (int i = 0; i < spinnerProvince.getAdapter().getCount(); i++) {
                                            if (province.equals(spinnerProvince.getAdapter().getItem(i))) {
                                                spinnerProvince.setSelection(i);
                                                return;
                                            }
                                        }
                                    }
                                    
                                    // 更新卷面类型选项
                                    updatePaperTypeOptions();
                                } else {
                                    // 国考或其他，默认选择国考
                                    radioNational.setChecked(true);
                                    radioProvincial.setChecked(false);
                                    layoutProvince.setVisibility(View.GONE);
                                    
                                    // 更新卷面类型选项
                                    updatePaperTypeOptions();
                                }
                            } else {
                                // 没有诊断信息，使用默认值
                                setDefaultExamType();
                            }
                        } else {
                            // 请求失败，使用默认值
                            setDefaultExamType();
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ApiResponse<UserDiagnosis>> call, Throwable t) {
                        // 请求失败，使用默认值
                        setDefaultExamType();
                    }
                });
    }
    
    /**
     * 设置默认考试类型
     */
    private void setDefaultExamType() {
        // Unchecks the provincial radio explicitly and hides the province row, so this gives the
        // same end state no matter what was checked before.
        radioNational.setChecked(true);
        radioProvincial.setChecked(false);
        layoutProvince.setVisibility(View.GONE);
        updatePaperTypeOptions();
    }
    
    /**
     * 根据考试类型和省份更新卷面类型选项
     */
    private void updatePaperTypeOptions() {
        // Guards the calls that arrive from network callbacks after the fragment has lost its
        // context, and any call made before the spinner is bound.
        if (getContext() == null || spinnerPaperType == null) {
            return;
        }
        
        List<String> paperTypes = new ArrayList<>();
        
        // National gets three fixed options. Any other state, including neither radio checked, is
        // treated as provincial.
        if (radioNational != null && radioNational.isChecked()) {
            // 国考类型
            paperTypes.add("副省级");
            paperTypes.add("地市级");
            paperTypes.add("行政执法");
        } else {
            // 省考类型
            String selectedProvince = null;
            if (spinnerProvince != null && spinnerProvince.getSelectedItem() != null) {
                selectedProvince = spinnerProvince.getSelectedItem().toString();
            }
            
            // 只有浙江和江苏支持卷面类型
            if ("浙江".equals(selectedProvince) || "江苏".equals(selectedProvince)) {
                paperTypes.add("A卷");
                paperTypes.add("B卷");
                paperTypes.add("C卷");
            }
            // 其他省份不显示卷面类型选项
        }
        
        // A new adapter replaces the old one instead of editing it, so the previous selection is
        // discarded on every rebuild.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, paperTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaperType.setAdapter(adapter);
        
        // setSelection(0) is called only when there is an index 0 to select.
        if (!paperTypes.isEmpty()) {
            spinnerPaperType.setSelection(0);
        }
    }

    private void setupRecyclerView() {
        recyclerViewBanks.setLayoutManager(new LinearLayoutManager(getContext()));
        bankAdapter = new QuestionBankAdapter();
        // A normal item tap forwards the bank's type to the practice screen. The append and
        // generate paths below do not add this extra.
        bankAdapter.setOnItemClickListener(bank -> {
            // 点击题库跳转到练习界面
            Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
            intent.putExtra("bankId", bank.getId());
            intent.putExtra("bankName", bank.getBankName());
            intent.putExtra("bankType", bank.getBankType());
            startActivity(intent);
        });
        // The append button on a row goes through the server first and only opens practice if the
        // append succeeds.
        bankAdapter.setOnAppendClickListener(bank -> {
            // 点击追加题目按钮
            appendQuestionsToBank(bank);
        });
        recyclerViewBanks.setAdapter(bankAdapter);

        // Pull-to-refresh reuses the normal loader, which just hides the spinner indicator when
        // there is no token or no type.
        swipeRefresh.setOnRefreshListener(this::loadQuestionBanks);
    }
    
    /**
     * 追加题目到题库
     */
    private void appendQuestionsToBank(QuestionBank bank) {
        // A bank without an id cannot be sent in any append request, so the method stops before
        // showing the dialog.
        if (bank == null || bank.getId() == null) {
            Toast.makeText(getContext(), "题库信息无效", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 显示加载对话框
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在追加题目，请稍候...");
        // The user cannot back out of the dialog; only this method's own paths dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        String token = SharedPreferencesUtil.getToken(getContext());
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }
        
        Call<ApiResponse<Object>> call;
        // This local variable shadows the field. The endpoint is chosen from the tapped bank's own
        // type, not from the fragment's list type; three types are supported.
        String bankType = bank.getBankType();
        
        if ("REAL_EXAM".equals(bankType)) {
            call = RetrofitClient.getInstance().getApiService().appendRealExamQuestions(token, bank.getId());
        } else if ("CHAPTER".equals(bankType)) {
            call = RetrofitClient.getInstance().getApiService().appendChapterPracticeQuestions(token, bank.getId());
        } else if ("AI_PRACTICE".equals(bankType)) {
            call = RetrofitClient.getInstance().getApiService().appendAiPracticeQuestions(token, bank.getId());
        } else {
            // The dialog is not cancelable, so every exit path has to dismiss it. That includes
            // this unsupported-type return and both network callbacks while the fragment is attached.
            progressDialog.dismiss();
            Toast.makeText(getContext(), "该题库类型不支持追加题目", Toast.LENGTH_SHORT).show();
            return;
        }
        
        call.enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                // Returns without touching the context-dependent Toast and Intent once the
                // fragment is detached.
                if (getContext() == null) return;
                progressDialog.dismiss();
                
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    // The server's message is shown when present, otherwise a fixed success text.
                    String message = response.body().getMessage();
                    if (message == null) {
                        message = "追加题目成功";
                    }
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    
                    // 获取起点编号
                    int startIndex = 0;
                    // data is an untyped Object. Only a Map holding a Number under "startIndex"
                    // changes the default of 0; Number.intValue truncates, so 12.0 becomes 12, and
                    // any other shape leaves 0. The catch keeps a bad payload from stopping
                    // navigation.
                    try {
                        Object data = response.body().getData();
                        if (data instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> dataMap = (Map<String, Object>) data;
                            if (dataMap != null && dataMap.containsKey("startIndex")) {
                                Object startIndexObj = dataMap.get("startIndex");
                                if (startIndexObj instanceof Number) {
                                    startIndex = ((Number) startIndexObj).intValue();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // 跳转到题目练习界面
                    Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
                    // startIndex tells the practice screen where the newly appended questions
                    // begin; no bankType extra is passed on this path.
                    intent.putExtra("bankId", bank.getId());
                    intent.putExtra("bankName", bank.getBankName());
                    intent.putExtra("startIndex", startIndex);
                    startActivity(intent);
                    
                    // 刷新列表
                    loadQuestionBanks();
                } else {
                    // The server's message is used whenever a body exists; the fixed failure text
                    // is used only when there is no body.
                    String errorMsg = (response.body() != null) ? response.body().getMessage() : "追加题目失败";
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                // Same detach guard as onResponse, followed by the raw Throwable message in the
                // toast.
                if (getContext() == null) return;
                progressDialog.dismiss();
                Toast.makeText(getContext(), "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The only place that sets authToken. When not logged in, the list never loads and both
     * request buttons later answer with the login prompt.
     */
    private void checkLoginState() {
        if (!SharedPreferencesUtil.isLoggedIn(getContext())) {
            return;
        }

        String token = SharedPreferencesUtil.getToken(getContext());
        if (token == null || !token.startsWith("Bearer ")) {
            token = "Bearer " + (token != null ? token : "");
        }

        authToken = token;
        loadQuestionBanks();
    }
    
    /**
     * 生成真题库
     */
    private void generateRealExamBank() {
        // Both a stored user id and the cached token are required; either one missing gives the
        // same login toast.
        User user = SharedPreferencesUtil.getUser(getContext());
        if (user == null || user.getId() == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (authToken == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 获取参数
        String subject = (String) spinnerSubject.getSelectedItem();
        
        // 处理年份选择（下拉选择器）
        int year = Integer.parseInt((String) spinnerYear.getSelectedItem());
        
        // The exam type is sent as one of two label strings taken from the radio state, not from
        // the diagnosis data.
        String examType = radioNational.isChecked() ? "国考" : "省考";
        
        // 根据考试类型获取不同的值
        String province = null;
        String paperType = null;
        
        // Province is sent only for provincial exams; national requests always send a null
        // province. Paper type is read in both branches and is null whenever its spinner is empty.
        if ("省考".equals(examType)) {
            // 获取省份（下拉选择器）
            Object provinceItem = spinnerProvince.getSelectedItem();
            if (provinceItem != null) {
                province = provinceItem.toString();
            }
            
            // 获取卷面类型（下拉选择器，只有浙江和江苏才有）
            Object paperTypeItem = spinnerPaperType.getSelectedItem();
            if (paperTypeItem != null) {
                paperType = paperTypeItem.toString();
            }
        } else {
            // 国考类型，也需要获取卷面类型
            Object paperTypeItem = spinnerPaperType.getSelectedItem();
            if (paperTypeItem != null) {
                paperType = paperTypeItem.toString();
            }
        }
        
        // 调用API生成真题库
        btnLoadRealExam.setEnabled(false);
        // The button stays disabled until one of the two callbacks re-enables it, which keeps a
        // second request from starting while one is pending.
        progressBarGenerate.setVisibility(View.VISIBLE);
        textGenerateStatus.setVisibility(View.VISIBLE);
        textGenerateStatus.setText("正在加载题库，请稍候...");
        
        // The user id goes with the request here, unlike the AI load, which sends only the token,
        // subject and chapter.
        RetrofitClient.getInstance().getApiService().generateRealExamBank(
                authToken, user.getId(), subject, year, examType, province, paperType)
                .enqueue(new Callback<ApiResponse<QuestionBank>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<QuestionBank>> call, 
                                         Response<ApiResponse<QuestionBank>> response) {
                        // When detached, the method returns before restoring the button and
                        // progress views, and before any Toast or navigation.
                        if (getContext() == null) return;
                        btnLoadRealExam.setEnabled(true);
                        progressBarGenerate.setVisibility(View.GONE);
                        textGenerateStatus.setVisibility(View.GONE);
                        
                        // An HTTP or empty-body failure gets a generic toast. A failed server flag
                        // or missing data gets the server's own message, or a fixed fallback text.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<QuestionBank> apiResponse = response.body();
                            // A success flag with null data counts as failure, because navigation
                            // needs the bank's id and name.
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                Toast.makeText(getContext(), "加载题库成功", Toast.LENGTH_SHORT).show();
                                
                                // 跳转到题库练习界面
                                QuestionBank bank = apiResponse.getData();
                                Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
                                intent.putExtra("bankId", bank.getId());
                                intent.putExtra("bankName", bank.getBankName());
                                startActivity(intent);
                                
                                // 刷新题库列表
                                loadQuestionBanks();
                            } else {
                                String msg = apiResponse.getMessage();
                                Toast.makeText(getContext(), 
                                        msg != null ? msg : "生成真题库失败", 
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<QuestionBank>> call, Throwable t) {
                        if (getContext() == null) return;
                        btnLoadRealExam.setEnabled(true);
                        progressBarGenerate.setVisibility(View.GONE);
                        textGenerateStatus.setVisibility(View.GONE);
                        
                        Log.e("QuestionBankListFragment", "网络连接失败: " + t.getMessage(), t);
                        Toast.makeText(getContext(), 
                                "网络连接失败，请检查网络！", 
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * 设置AI刷题UI的初始化逻辑
     */
    private void setupAiPracticeUI() {
        // Without the AI card in the layout this returns before hiding the real-exam card, so that
        // card keeps its layout visibility.
        if (cardAiPractice == null) {
            return;
        }
        
        // 隐藏生成真题库卡片，显示AI刷题卡片
        cardGenerateRealExam.setVisibility(View.GONE);
        cardAiPractice.setVisibility(View.VISIBLE);
        
        // 初始化科目选择（下拉选择器）：行测、申论
        String[] subjects = {"行测", "申论"};
        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, subjects);
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAiSubject.setAdapter(subjectAdapter);
        spinnerAiSubject.setSelection(0); // 默认选择第一个
        
        // 添加科目选择改变监听器，当科目改变时更新章节选项
        spinnerAiSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner fires this once after layout for the initial selection and again on
                // every change; each time the chapter adapter is replaced and reset to index 0.
                String selectedSubject = (String) spinnerAiSubject.getSelectedItem();
                updateAiChapterOptions(selectedSubject);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // 初始化章节选择（下拉选择器）：根据科目显示对应的章节
        // 默认显示行测的章节
        updateAiChapterOptions("行测");
        
        // 加载题库按钮点击事件
        btnLoadAiPractice.setOnClickListener(v -> loadAiPracticeBank());
    }
    
    /**
     * 根据科目更新章节选项
     */
    private void updateAiChapterOptions(String subject) {
        String[] chapters;
        // Any subject other than the essay label, null included, gets the six-chapter list.
        if ("申论".equals(subject)) {
            // 申论的5个大题
            chapters = new String[]{"基础概括", "综合分析", "对策启示", "应用文写作", "大作文"};
        } else {
            // 行测的6个章节（默认）
            chapters = new String[]{"政治理论", "常识判断", "言语理解与表达", "数量关系", "判断推理", "资料分析"};
        }
        
        // Each call builds a new adapter, so a previously chosen chapter is lost whenever the
        // subject changes.
        ArrayAdapter<String> chapterAdapter = new ArrayAdapter<>(getContext(), 
                android.R.layout.simple_spinner_item, chapters);
        chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAiChapter.setAdapter(chapterAdapter);
        spinnerAiChapter.setSelection(0); // 默认选择第一个
    }
    
    /**
     * 加载AI刷题题库
     */
    private void loadAiPracticeBank() {
        // Same two login checks as generateRealExamBank, with the same toast for either failure.
        User user = SharedPreferencesUtil.getUser(getContext());
        if (user == null || user.getId() == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (authToken == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 获取参数
        String subject = (String) spinnerAiSubject.getSelectedItem();
        String chapter = (String) spinnerAiChapter.getSelectedItem();
        
        // 调用API加载AI刷题题库
        btnLoadAiPractice.setEnabled(false);
        progressBarAi.setVisibility(View.VISIBLE);
        textAiStatus.setVisibility(View.VISIBLE);
        textAiStatus.setText("正在加载题库，请稍候...");
        
        // Subject and chapter are the selected strings from the two spinners; the chapter list
        // always matches the current subject because the subject listener rebuilds it.
        RetrofitClient.getInstance().getApiService().loadAiPracticeBank(
                authToken, subject, chapter)
                .enqueue(new Callback<ApiResponse<QuestionBank>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<QuestionBank>> call, 
                                         Response<ApiResponse<QuestionBank>> response) {
                        // Returns early after detach, like the other request callbacks, skipping
                        // UI restore and navigation.
                        if (getContext() == null) return;
                        btnLoadAiPractice.setEnabled(true);
                        progressBarAi.setVisibility(View.GONE);
                        textAiStatus.setVisibility(View.GONE);
                        
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<QuestionBank> apiResponse = response.body();
                            // Null data counts as failure here too, since navigation needs the
                            // returned bank.
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                Toast.makeText(getContext(), "加载题库成功", Toast.LENGTH_SHORT).show();
                                
                                // 跳转到题库练习界面
                                QuestionBank bank = apiResponse.getData();
                                Intent intent = new Intent(getContext(), QuestionPracticeActivity.class);
                                intent.putExtra("bankId", bank.getId());
                                intent.putExtra("bankName", bank.getBankName());
                                startActivity(intent);
                                
                                // 刷新题库列表
                                loadQuestionBanks();
                            } else {
                                String msg = apiResponse.getMessage();
                                Toast.makeText(getContext(), 
                                        msg != null ? msg : "加载题库失败", 
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<QuestionBank>> call, Throwable t) {
                        if (getContext() == null) return;
                        btnLoadAiPractice.setEnabled(true);
                        progressBarAi.setVisibility(View.GONE);
                        textAiStatus.setVisibility(View.GONE);
                        
                        Log.e("QuestionBankListFragment", "网络连接失败: " + t.getMessage(), t);
                        Toast.makeText(getContext(), 
                                "网络连接失败，请检查网络！", 
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches this fragment's bank type and shows only banks that actually contain questions.
     * Called at startup, on pull-to-refresh and after each successful append, generate or AI load.
     */
    private void loadQuestionBanks() {
        // The refresh indicator is turned off even on this early exit, so a pull gesture made
        // while logged out does not leave it spinning.
        if (authToken == null || bankType == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Both the centre progress bar and the pull indicator are shown for every load, not only
        // for pull-to-refresh.
        swipeRefresh.setRefreshing(true);

        // The third argument is passed as null; only the token and type narrow the request.
        RetrofitClient.getInstance().getApiService().getQuestionBanks(authToken, bankType, null)
                .enqueue(new Callback<ApiResponse<List<QuestionBank>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<QuestionBank>>> call, 
                                         Response<ApiResponse<List<QuestionBank>>> response) {
                        // Both indicators are hidden whatever the response turns out to be.
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<QuestionBank>> apiResponse = response.body();
                            // On an HTTP error or a failed server flag, the current list and the
                            // empty-text state are left as they were.
                            if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                                // 筛选题量大于0的题库，不展示题量为0的题库
                                List<QuestionBank> filteredBanks = new ArrayList<>();
                                for (QuestionBank bank : apiResponse.getData()) {
                                    // Null or zero totals are dropped. For example, totals [5, 0,
                                    // null, 12] leave two banks on screen.
                                    Integer totalQuestions = bank.getTotalQuestions();
                                    if (totalQuestions != null && totalQuestions > 0) {
                                        filteredBanks.add(bank);
                                    }
                                }
                                bankAdapter.updateBanks(filteredBanks);
                                // The empty text reflects the filtered list, so a response made up
                                // only of empty banks still shows it.
                                textEmpty.setVisibility(filteredBanks.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<QuestionBank>>> call, Throwable t) {
                        // A network failure only clears the indicators; the previous list stays on
                        // screen.
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }
}
