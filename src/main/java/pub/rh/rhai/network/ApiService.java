/*
 * Declares the app's HTTP contract as a Retrofit interface. Once Retrofit builds an
 * implementation, each method turns its arguments into one request and returns an unstarted Call
 * that the caller must execute or enqueue. Each Call runs only once, so a retry needs clone().
 * Paths have no leading slash, so they resolve relative to the base URL given to Retrofit instead
 * of replacing its path. Authenticated endpoints take the Authorization header value as a plain
 * argument on every call, while sign-in, registration, SMS, password reset, version check and the
 * major catalogue calls send no header at all. Every response is typed as an ApiResponse wrapping
 * a model or one of the nested classes, and many of those classes pin their JSON keys with Gson
 * @SerializedName.
 */
package pub.rh.rhai.network;

import java.util.List;

import pub.rh.rhai.model.LearningMaterial;
import pub.rh.rhai.model.LearningPrediction;
import pub.rh.rhai.model.LoginResponse;
import pub.rh.rhai.model.Major;
import pub.rh.rhai.model.MicroCourse;
import pub.rh.rhai.model.ModulePriorityResponse;
import pub.rh.rhai.model.ModulePriorityUpdateRequest;
import pub.rh.rhai.model.Order;
import pub.rh.rhai.model.Product;
import pub.rh.rhai.model.Question;
import pub.rh.rhai.model.QuestionBank;
import pub.rh.rhai.model.RecommendedCourse;
import pub.rh.rhai.model.StudyPlan;
import pub.rh.rhai.model.StudyPlanReplan;
import pub.rh.rhai.model.StudyReminder;
import pub.rh.rhai.model.StudyTask;
import pub.rh.rhai.model.TodayFocusResponse;
import pub.rh.rhai.model.User;
import pub.rh.rhai.model.UserDiagnosis;
import pub.rh.rhai.model.UserFeedback;
import pub.rh.rhai.model.WeeklyReport;
import pub.rh.rhai.model.WrongQuestion;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API服务接口
 */
public interface ApiService {

    // 用户认证相关
    /**
     * 用户注册
     * @param request 注册请求
     * @return 注册结果
     */
    @POST("auth/register")
    Call<ApiResponse<User>> register(@Body RegisterRequest request);

    /**
     * 用户登录
     * @param request 登录请求
     * @return 登录结果
     */
    @POST("auth/login")
    Call<ApiResponse<LoginResponse>> login(@Body LoginRequest request);

    /**
     * 发送短信验证码
     * @param request 发送验证码请求
     * @return 发送结果
     */
    @POST("auth/sms/send-code")
    Call<ApiResponse<Void>> sendSmsCode(@Body SmsSendCodeRequest request);

    /**
     * 短信验证码登录
     * @param request 短信登录请求（phone + code + scene）
     * @return 登录结果
     */
    @POST("auth/sms/login")
    Call<ApiResponse<LoginResponse>> smsLogin(@Body SmsLoginRequest request);

    /**
     * 重置密码
     * @param request 重置密码请求
     * @return 重置结果
     */
    @POST("auth/reset-password")
    Call<ApiResponse<Void>> resetPassword(@Body ResetPasswordRequest request);

    /**
     * 获取当前用户信息
     * @param authorization Bearer token
     * @return 用户信息
     */
    @GET("user/profile")
    Call<ApiResponse<User>> getUserProfile(@Header("Authorization") String authorization);

    /**
     * 更新当前用户信息（昵称/邮箱/头像/手机号等）
     * @param authorization Bearer token
     * @param request 更新资料请求
     * @return 更新后的用户信息
     */
    @PUT("user/profile")
    Call<ApiResponse<User>> updateUserProfile(@Header("Authorization") String authorization,
                                               @Body UpdateProfileRequest request);

    /**
     * 提交意见反馈
     * @param authorization Bearer token
     * @param request 反馈内容请求
     * @return 反馈记录
     */
    @POST("user/feedback")
    Call<ApiResponse<UserFeedback>> submitFeedback(@Header("Authorization") String authorization,
                                                     @Body SubmitFeedbackRequest request);

    /**
     * 修改已登录用户的登录密码
     * @param authorization Bearer token
     * @param request 修改密码请求
     * @return 操作结果
     */
    @POST("user/change-password")
    Call<ApiResponse<Void>> changePassword(@Header("Authorization") String authorization,
                                           @Body ChangePasswordRequest request);

    /**
     * 设置登录密码
     * @param authorization Bearer token
     * @param request 设置密码请求
     * @return 操作结果
     */
    @POST("user/set-password")
    Call<ApiResponse<Void>> setPassword(@Header("Authorization") String authorization,
                                        @Body SetPasswordRequest request);

    /**
     * 查询当前用户是否已设置登录密码
     * @param authorization Bearer token
     * @return 是否已设置密码
     */
    @GET("user/check-password")
    Call<ApiResponse<CheckPasswordResponse>> checkPassword(@Header("Authorization") String authorization);

    /**
     * 微信登录
     * @param request 微信登录请求
     * @return 登录结果
     */
    @POST("auth/wechat/login")
    Call<ApiResponse<LoginResponse>> wechatLogin(@Body WechatLoginRequest request);

    /**
     * 支付宝登录
     * @param request 支付宝登录请求
     * @return 登录结果
     */
    @POST("auth/alipay/login")
    Call<ApiResponse<LoginResponse>> alipayLogin(@Body AlipayLoginRequest request);

    /**
     * 获取支付宝授权登录参数
     * @param body 请求体
     * @return authInfo字符串
     */
    @POST("auth/alipay/auth-info")
    Call<ApiResponse<String>> getAlipayAuthInfo(@Body java.util.Map<String, String> body);

    /**
     * 用户登出
     * @param authorization Bearer token
     * @return 登出结果
     */
    @POST("auth/logout")
    Call<ApiResponse<Void>> logout(@Header("Authorization") String authorization);

    // 学习计划相关
    /**
     * 获取用户的学习计划列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 学习计划列表
     */
    @GET("study-plan/user/{userId}")
    Call<ApiResponse<List<StudyPlan>>> getUserStudyPlans(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取学习计划详情
     * @param authorization Bearer token
     * @param planId 学习计划ID
     * @return 学习计划详情
     */
    @GET("study-plan/{planId}")
    Call<ApiResponse<StudyPlan>> getStudyPlan(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 创建学习计划
     * @param authorization Bearer token
     * @param plan 学习计划
     * @return 创建结果
     */
    @POST("study-plan/create")
    Call<ApiResponse<StudyPlan>> createStudyPlan(@Header("Authorization") String authorization, @Body StudyPlan plan);

    /**
     * 更新学习计划
     * @param authorization Bearer token
     * @param planId 学习计划ID
     * @param plan 学习计划
     * @return 更新结果
     */
    @PUT("study-plan/{planId}")
    Call<ApiResponse<StudyPlan>> updateStudyPlan(@Header("Authorization") String authorization, @Path("planId") Long planId, @Body StudyPlan plan);

    // 重规划相关
    /**
     * 获取重规划历史
     * @param authorization Bearer token
     * @param planId 计划ID
     * @return 重规划记录列表
     */
    @GET("replan/plan/{planId}")
    Call<ApiResponse<List<StudyPlanReplan>>> getReplanHistory(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 手动触发重规划
     * @param authorization Bearer token
     * @param planId 计划ID
     * @return 重规划记录
     */
    @POST("replan/plan/{planId}/trigger")
    Call<ApiResponse<StudyPlanReplan>> triggerReplan(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 从今天起重新规划
     * @param authorization Bearer token
     * @param planId 计划ID
     * @return 调整结果
     */
    @POST("study-plan/{planId}/regenerate-from-today")
    Call<ApiResponse<java.util.Map<String, Object>>> regeneratePlanFromToday(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 获取模块优先级
     * @param authorization Bearer token
     * @param planId 计划ID
     * @return 模块优先级
     */
    @GET("study-plan/{planId}/module-priority")
    Call<ApiResponse<ModulePriorityResponse>> getModulePriority(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 获取今日重点
     * @param authorization Bearer token
     * @param planId 计划ID
     * @return 今日重点
     */
    @GET("study-plan/{planId}/today-focus")
    Call<ApiResponse<TodayFocusResponse>> getTodayFocus(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 更新模块优先级
     * @param authorization Bearer token
     * @param planId 计划ID
     * @param request 更新请求
     * @return 更新后的模块优先级
     */
    @PUT("study-plan/{planId}/module-priority")
    Call<ApiResponse<ModulePriorityResponse>> updateModulePriority(@Header("Authorization") String authorization, @Path("planId") Long planId, @Body ModulePriorityUpdateRequest request);

    // 学习任务相关
    /**
     * 获取今日任务
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 今日任务列表
     */
    @GET("study-task/user/{userId}/today")
    Call<ApiResponse<List<StudyTask>>> getTodayTasks(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取学习计划的任务列表
     * @param authorization Bearer token
     * @param planId 学习计划ID
     * @return 任务列表
     */
    @GET("study-task/plan/{planId}")
    Call<ApiResponse<List<StudyTask>>> getStudyTasksByPlan(@Header("Authorization") String authorization, @Path("planId") Long planId);

    /**
     * 检查用户是否有完整的学习计划
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 检查结果
     */
    @GET("study-plan/check-full-plan/{userId}")
    Call<ApiResponse<CheckFullPlanResponse>> checkUserFullPlan(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 完成学习任务
     * @param authorization Bearer token
     * @param taskId 任务ID
     * @param request 完成任务请求
     * @return 更新后的任务
     */
    @PUT("study-task/{taskId}/complete")
    Call<ApiResponse<StudyTask>> completeTask(@Header("Authorization") String authorization, @Path("taskId") Long taskId, @Body CompleteTaskRequest request);

    // 学习记录相关
    /**
     * 创建学习记录
     * @param authorization Bearer token
     * @param request 学习记录请求
     * @return 创建结果
     */
    @POST("study-record/create")
    Call<ApiResponse<Void>> createStudyRecord(@Header("Authorization") String authorization, @Body StudyRecordRequest request);

    /**
     * 获取用户的学习统计
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 学习统计
     */
    @GET("study-record/user/{userId}/stats")
    Call<ApiResponse<StudyStats>> getStudyStats(@Header("Authorization") String authorization, @Path("userId") Long userId);

    // 学习仪表盘相关
    /**
     * 获取学习仪表盘数据
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 学习仪表盘数据
     */
    @GET("learning-dashboard/user/{userId}/dashboard")
    Call<ApiResponse<LearningDashboard>> getLearningDashboard(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取学习预测
     * @param authorization Bearer token
     * @param userId 用户ID
     * @param planId 计划ID
     * @return 学习预测
     */
    @GET("learning-dashboard/user/{userId}/prediction")
    Call<ApiResponse<LearningPrediction>> getPrediction(@Header("Authorization") String authorization, @Path("userId") Long userId, @Query("planId") Long planId);

    /**
     * 获取能力进步曲线
     * @param authorization Bearer token
     * @param userId 用户ID
     * @param subject 科目
     * @return 能力进步曲线
     */
    @GET("learning-dashboard/user/{userId}/ability-progress")
    Call<ApiResponse<AbilityProgress>> getAbilityProgress(@Header("Authorization") String authorization, @Path("userId") Long userId, @Query("subject") String subject);

    /**
     * 更新统计数据
     * @param authorization Bearer token
     * @param userId 用户ID
     * @param planId 计划ID
     * @return 更新结果
     */
    @POST("learning-dashboard/user/{userId}/update-statistics")
    Call<ApiResponse<Void>> updateStatistics(@Header("Authorization") String authorization, @Path("userId") Long userId, @Query("planId") Long planId);

    // 进度联动相关
    /**
     * 提交任务反馈
     * @param authorization Bearer token
     * @param taskId 任务ID
     * @param feedback 反馈内容
     * @return 反馈结果
     */
    @PUT("study-task/{taskId}/feedback")
    Call<ApiResponse<StudyTask>> submitTaskFeedback(@Header("Authorization") String authorization, @Path("taskId") Long taskId, @Body TaskFeedback feedback);

    // 学习资源相关
    /**
     * 获取学习资料列表
     * @param authorization Bearer token
     * @param subject 科目
     * @param category 分类
     * @return 学习资料列表
     */
    @GET("learning-resource/material/list")
    Call<ApiResponse<List<LearningMaterial>>> getLearningMaterials(@Header("Authorization") String authorization, @Query("subject") String subject, @Query("category") String category);

    /**
     * 获取学习资料详情
     * @param authorization Bearer token
     * @param materialId 资料ID
     * @return 学习资料详情
     */
    @GET("learning-resource/material/{materialId}")
    Call<ApiResponse<LearningMaterial>> getLearningMaterialById(@Header("Authorization") String authorization, @Path("materialId") Long materialId);

    /**
     * 记录资料下载
     * @param authorization Bearer token
     * @param materialId 资料ID
     * @return 记录结果
     */
    @POST("learning-resource/material/{materialId}/download")
    Call<ApiResponse<LearningMaterial>> recordDownload(@Header("Authorization") String authorization, @Path("materialId") Long materialId);

    /**
     * 更新学习资料内容
     * @param authorization Bearer token
     * @param materialId 资料ID
     * @return 更新结果
     */
    @POST("learning-resource/material/{materialId}/update-content")
    Call<ApiResponse<LearningMaterial>> updateLearningMaterialContent(@Header("Authorization") String authorization, @Path("materialId") Long materialId);

    /**
     * 获取微课列表
     * @param authorization Bearer token
     * @param subject 科目
     * @param topic 知识点
     * @return 微课列表
     */
    @GET("learning-resource/micro-course/list")
    Call<ApiResponse<List<MicroCourse>>> getMicroCourses(@Header("Authorization") String authorization, @Query("subject") String subject, @Query("topic") String topic);

    /**
     * 获取微课详情
     * @param authorization Bearer token
     * @param courseId 微课ID
     * @return 微课详情
     */
    @GET("learning-resource/micro-course/{courseId}")
    Call<ApiResponse<MicroCourse>> getMicroCourseById(@Header("Authorization") String authorization, @Path("courseId") Long courseId);

    /**
     * 更新微课内容
     * @param authorization Bearer token
     * @param courseId 微课ID
     * @return 更新结果
     */
    @POST("learning-resource/micro-course/{courseId}/update-content")
    Call<ApiResponse<MicroCourse>> updateMicroCourseContent(@Header("Authorization") String authorization, @Path("courseId") Long courseId);

    /**
     * 获取习题库列表
     * @param authorization Bearer token
     * @param bankType 题库类型
     * @param subject 科目
     * @return 习题库列表
     */
    @GET("learning-resource/question-bank/list")
    Call<ApiResponse<List<QuestionBank>>> getQuestionBanks(@Header("Authorization") String authorization, @Query("bankType") String bankType, @Query("subject") String subject);

    /**
     * 生成真题题库
     */
    @POST("learning-resource/real-exam/generate/{userId}")
    Call<ApiResponse<QuestionBank>> generateRealExamBank(
            @Header("Authorization") String authorization,
            @Path("userId") Long userId,
            @Query("subject") String subject,
            @Query("year") Integer year,
            @Query("examType") String examType,
            @Query("province") String province,
            @Query("paperType") String paperType
    );

    /**
     * 追加真题到已有真题列表
     */
    @POST("learning-resource/real-exam/append/{bankId}")
    Call<ApiResponse<Object>> appendRealExamQuestions(
            @Header("Authorization") String authorization,
            @Path("bankId") Long bankId
    );

    /**
     * 加载AI驱动练习题
     */
    @POST("learning-resource/ai-practice/load")
    Call<ApiResponse<QuestionBank>> loadAiPracticeBank(
            @Header("Authorization") String authorization,
            @Query("subject") String subject,
            @Query("chapter") String chapter
    );

    /**
     * 追加更多AI驱动练习题到已有题库
     */
    @POST("learning-resource/ai-practice/append/{bankId}")
    Call<ApiResponse<Object>> appendAiPracticeQuestions(
            @Header("Authorization") String authorization,
            @Path("bankId") Long bankId
    );

    /**
     * 追加更多AI专项训练题到已有题库
     */
    @POST("learning-resource/chapter-practice/append/{bankId}")
    Call<ApiResponse<Object>> appendChapterPracticeQuestions(
            @Header("Authorization") String authorization,
            @Path("bankId") Long bankId
    );

    /**
     * 获取题库中的习题列表
     * @param authorization Bearer token
     * @param bankId 题库ID
     * @return 习题列表
     */
    @GET("learning-resource/question-bank/{bankId}/questions")
    Call<ApiResponse<List<Question>>> getQuestionsByBank(@Header("Authorization") String authorization, @Path("bankId") Long bankId);

    @POST("learning-resource/question/answer")
    Call<ApiResponse<AnswerResponse>> submitAnswer(@Header("Authorization") String authorization, @Body AnswerRequest request);

    // 错题本相关
    /**
     * 获取用户的错题列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @param subject 科目
     * @return 错题列表
     */
    @GET("wrong-question/user/{userId}")
    Call<ApiResponse<List<WrongQuestion>>> getUserWrongQuestions(@Header("Authorization") String authorization, @Path("userId") Long userId, @Query("subject") String subject);

    /**
     * 添加错题记录
     * @param authorization Bearer token
     * @param request 错题请求
     * @return 添加结果
     */
    @POST("wrong-question/add")
    Call<ApiResponse<WrongQuestion>> addWrongQuestion(@Header("Authorization") String authorization, @Body WrongQuestionRequest request);

    /**
     * 复习错题
     * @param authorization Bearer token
     * @param questionId 错题ID
     * @param request 复习请求
     * @return 复习结果
     */
    @PUT("wrong-question/{questionId}/review")
    Call<ApiResponse<WrongQuestion>> reviewWrongQuestion(@Header("Authorization") String authorization, @Path("questionId") Long questionId, @Body ReviewRequest request);

    // 课程推荐相关
    /**
     * 生成推荐课程
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 推荐课程列表
     */
    @POST("course-recommendation/generate/{userId}")
    Call<ApiResponse<List<RecommendedCourse>>> generateRecommendations(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取推荐课程列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 推荐课程列表
     */
    @GET("course-recommendation/user/{userId}")
    Call<ApiResponse<List<RecommendedCourse>>> getUserRecommendations(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 标记课程为已完成
     * @param authorization Bearer token
     * @param courseId 课程ID
     * @return 标记结果
     */
    @PUT("course-recommendation/{courseId}/complete")
    Call<ApiResponse<RecommendedCourse>> markCourseAsCompleted(@Header("Authorization") String authorization, @Path("courseId") Long courseId);

    // 周报相关
    /**
     * 生成周报
     * @param authorization Bearer token
     * @param planId 学习计划ID
     * @param weekStart 周开始日期
     * @param weekEnd 周结束日期
     * @return 生成结果
     */
    @POST("weekly-report/generate")
    Call<ApiResponse<WeeklyReport>> generateWeeklyReport(@Header("Authorization") String authorization, @Query("planId") Long planId, @Query("weekStart") String weekStart, @Query("weekEnd") String weekEnd);

    /**
     * 获取用户的周报列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 周报列表
     */
    @GET("weekly-report/user/{userId}")
    Call<ApiResponse<List<WeeklyReport>>> getUserWeeklyReports(@Header("Authorization") String authorization, @Path("userId") Long userId);

    // 诊断相关
    /**
     * 获取诊断数据
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 诊断数据
     */
    @GET("diagnosis/{userId}")
    Call<ApiResponse<UserDiagnosis>> getDiagnosis(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 提交诊断数据
     * @param authorization Bearer token
     * @param diagnosis 诊断数据
     * @return 提交结果
     */
    @POST("diagnosis/submit")
    Call<ApiResponse<UserDiagnosis>> submitDiagnosis(@Header("Authorization") String authorization, @Body UserDiagnosis diagnosis);

    // 学习提醒相关
    /**
     * 获取用户的未读提醒数量
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 未读提醒数量
     */
    @GET("reminder/user/{userId}/unread-count")
    Call<ApiResponse<UnreadReminderCount>> getUnreadReminderCount(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取用户的提醒列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 提醒列表
     */
    @GET("reminder/user/{userId}")
    Call<ApiResponse<List<StudyReminder>>> getUserReminders(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 标记提醒为已读
     * @param authorization Bearer token
     * @param reminderId 提醒ID
     * @return 标记结果
     */
    @PUT("reminder/{reminderId}/read")
    Call<ApiResponse<Void>> markReminderAsRead(@Header("Authorization") String authorization, @Path("reminderId") Long reminderId);

    // 专业库相关
    /**
     * 获取专业分类列表
     * @return 分类列表
     */
    @GET("majors/categories")
    Call<ApiResponse<List<String>>> getMajorCategories();

    /**
     * 根据父专业ID获取子专业
     * @param parentId 父专业ID
     * @return 子专业列表
     */
    @GET("majors/by-parent/{parentId}")
    Call<ApiResponse<List<Major>>> getMajorsByParent(@Path("parentId") Long parentId);

    /**
     * 根据关键词搜索专业
     * @param keyword 关键词
     * @return 专业列表
     */
    @GET("majors/search")
    Call<ApiResponse<List<Major>>> searchMajors(@Query("keyword") String keyword);

    /**
     * 根据分类获取专业列表
     * @param category 分类
     * @return 专业列表
     */
    @GET("majors/by-category/{category}")
    Call<ApiResponse<List<Major>>> getMajorsByCategory(@Path("category") String category);

    // 商品相关
    /**
     * 根据产品类型获取产品
     * @param authorization Bearer token
     * @param productType 产品类型
     * @return 产品信息
     */
    @GET("products/by-type/{productType}")
    Call<ApiResponse<Product>> getProductByType(@Header("Authorization") String authorization, @Path("productType") String productType);

    // 订单相关
    /**
     * 创建订单
     * @param authorization Bearer token
     * @param request 创建订单请求
     * @return 创建结果
     */
    @POST("payment/create-order")
    Call<ApiResponse<Order>> createOrder(@Header("Authorization") String authorization, @Body CreateOrderRequest request);

    /**
     * 获取用户订单列表
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 订单列表
     */
    @GET("payment/user/{userId}/orders")
    Call<ApiResponse<List<Order>>> getUserOrders(@Header("Authorization") String authorization, @Path("userId") Long userId);

    /**
     * 获取订单详情
     * @param authorization Bearer token
     * @param orderNo 订单号
     * @return 订单详情
     */
    @GET("payment/order/{orderNo}")
    Call<ApiResponse<Order>> getOrderStatus(@Header("Authorization") String authorization, @Path("orderNo") String orderNo);

    /**
     * 检查指定用户是否有完整计划
     * @param authorization Bearer token
     * @param userId 用户ID
     * @return 检查结果
     */
    @GET("study-plan/has-full-plan/{userId}")
    Call<ApiResponse<CheckFullPlanResponse>> hasUserFullPlan(@Header("Authorization") String authorization, @Path("userId") Long userId);

    // 测试支付相关
    /**
     * 测试支付成功
     * @param authorization Bearer token
     * @param orderNo 订单号
     * @return 测试结果
     */
    @POST("payment/test/pay-success/{orderNo}")
    Call<ApiResponse<Void>> testPaySuccess(@Header("Authorization") String authorization, @Path("orderNo") String orderNo);

    // 账号删除
    /**
     * 注销当前账号
     * @param authorization Bearer token
     * @return 操作结果
     */
    @POST("user/delete-account")
    Call<ApiResponse<Void>> deleteAccount(@Header("Authorization") String authorization);

    // 获取最新版本信息
    /**
     * 获取最新版本信息（无需登录）
     * @param platform 平台标识
     * @param currentVersionCode 当前版本号
     */
    @GET("version/check")
    Call<ApiResponse<VersionCheckResult>> checkVersion(
            @retrofit2.http.Query("platform") String platform,
            @retrofit2.http.Query("currentVersionCode") int currentVersionCode);

    /**
     * The three get-or-generate endpoints here share the ResourceRequest body. They differ only in
     * the path segment (article, practice, video) and in what the ApiResponse wraps:
     * LearningMaterial here, then QuestionBank and MicroCourse in the next two. Calling the wrong
     * one still compiles because the body type is the same, so only the method chosen ties a
     * request to the type its result is parsed as.
     */
    @POST("learning-resource/resource/article/get-or-generate")
    Call<ApiResponse<LearningMaterial>> getOrGenerateArticleResource(
            @Header("Authorization") String authorization,
            @Body ResourceRequest request);

    /**
     * Practice variant of the shared get-or-generate request, with the result parsed as a
     * QuestionBank. ResourceRequest's optional questionCount is set only through its six-argument
     * constructor or its setter, so a caller that wants to pass a count must build the body that
     * way.
     */
    @POST("learning-resource/resource/practice/get-or-generate")
    Call<ApiResponse<QuestionBank>> getOrGeneratePracticeResource(
            @Header("Authorization") String authorization,
            @Body ResourceRequest request);

    /**
     * Video variant of the same request: the same ResourceRequest fields are sent, and the result
     * is parsed as a MicroCourse. That is the type getMicroCourseById and getMicroCourses also
     * return, so code that displays micro courses can handle this result too.
     */
    @POST("learning-resource/resource/video/get-or-generate")
    Call<ApiResponse<MicroCourse>> getOrGenerateVideoResource(
            @Header("Authorization") String authorization,
            @Body ResourceRequest request);

    /**
     * 埋点事件上报
     */
    @POST("analytics/funnel")
    Call<ApiResponse<Void>> trackFunnelEvent(
            @Header("Authorization") String authorization,
            @Body java.util.Map<String, Object> body);

    // =========================================================
    // 内部DTO类
    // =========================================================

    class LoginRequest {
        private String username;
        /**
         * Goes out together with username in the auth/login body; nothing in this class trims or
         * checks either value before sending.
         */
        private String password;

        /**
         * The only constructor takes both values, so callers supply them at construction; nothing
         * here rejects null, and the setters allow later changes.
         */
        public LoginRequest(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    class WechatLoginRequest {
        private String code;
        /**
         * nickname and avatar travel in the same body as code, and nothing here requires them, so
         * either may be null.
         */
        private String nickname;
        private String avatar;

        /**
         * All three parameters are Strings in the order code, nickname, avatar, so swapped
         * arguments still compile and are sent under the wrong keys.
         */
        public WechatLoginRequest(String code, String nickname, String avatar) {
            this.code = code;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    class AlipayLoginRequest {
        /**
         * Only field of the body sent to auth/alipay/login. The separate getAlipayAuthInfo call
         * does not use a class like this: it posts an untyped Map<String, String> and gets back a
         * plain String.
         */
        private String authCode;

        /**
         * One-argument constructor, so the whole body is set when the object is made; setAuthCode
         * replaces the value afterwards.
         */
        public AlipayLoginRequest(String authCode) {
            this.authCode = authCode;
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }
    }

    /**
     * No constructor is declared, so the implicit no-argument one applies and the body is filled
     * through setters; any field left unset stays null. register answers with a User, unlike the
     * sign-in endpoints, which answer with LoginResponse.
     */
    class RegisterRequest {
        private String username;
        private String password;
        private String email;
        /**
         * phone and smsCode sit beside username, password and email in one body. This class does
         * not say which combination is required, and requesting a code is the separate sendSmsCode
         * call.
         */
        private String phone;
        private String smsCode;

        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getSmsCode() { return smsCode; }
        public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    }

    /**
     * 发送短信验证码请求
     */
    class SmsSendCodeRequest {
        /**
         * Posted without authentication to auth/sms/send-code, which answers with
         * ApiResponse<Void>. Success or failure is therefore the only result, and the code itself
         * never comes back in the response.
         */
        private String phone;
        /**
         * scene is passed through as an opaque String. SmsLoginRequest has a field of the same
         * name, and this class neither validates nor restricts its value.
         */
        private String scene;

        /**
         * Two-String constructor in the order phone, scene; swapped arguments compile without
         * complaint.
         */
        public SmsSendCodeRequest(String phone, String scene) {
            this.phone = phone;
            this.scene = scene;
        }

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getScene() { return scene; }
        public void setScene(String scene) { this.scene = scene; }
    }

    /**
     * 短信登录请求
     */
    class SmsLoginRequest {
        /**
         * Sent to auth/sms/login, which answers with the same LoginResponse type as password,
         * WeChat and Alipay sign-in, so the caller can handle all of those results the same way
         * afterwards.
         */
        private String phone;
        private String code;
        /**
         * Same opaque scene string as in SmsSendCodeRequest; nothing in either class links the two
         * values.
         */
        private String scene;

        /**
         * Three Strings in the order phone, code, scene; the compiler cannot catch a mix-up
         * between them.
         */
        public SmsLoginRequest(String phone, String code, String scene) {
            this.phone = phone;
            this.code = code;
            this.scene = scene;
        }

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getScene() { return scene; }
        public void setScene(String scene) { this.scene = scene; }
    }

    /**
     * 重置密码请求
     */
    class ResetPasswordRequest {
        /**
         * resetPassword sends no Authorization header, so phone and code in this body are the only
         * data that tie the request to an account.
         */
        private String phone;
        private String code;
        /**
         * The new password travels in the same body as the phone and code; nothing here enforces
         * its length or content.
         */
        private String newPassword;

        /**
         * Order is phone, code, newPassword. SetPasswordRequest takes the password first and the
         * code second, so the two constructors do not share an argument order.
         */
        public ResetPasswordRequest(String phone, String code, String newPassword) {
            this.phone = phone;
            this.code = code;
            this.newPassword = newPassword;
        }

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getNewPassword() { return newPassword; }
        public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
    }

    /**
     * 提交反馈请求
     */
    class SubmitFeedbackRequest {
        /**
         * The serialized name equals the field name, so the JSON key is feedbackContent either
         * way; the annotation keeps that key fixed even if the Java field is renamed.
         */
        @com.google.gson.annotations.SerializedName("feedbackContent")
        private String feedbackContent;

        /**
         * The empty constructor lets the body be built blank and filled through the setter; the
         * second constructor sets the content in one step.
         */
        public SubmitFeedbackRequest() {}
        public SubmitFeedbackRequest(String feedbackContent) {
            this.feedbackContent = feedbackContent;
        }

        public String getFeedbackContent() { return feedbackContent; }
        public void setFeedbackContent(String feedbackContent) { this.feedbackContent = feedbackContent; }
    }

    /**
     * 修改登录密码请求
     */
    class ChangePasswordRequest {
        /**
         * This body names no user. Apart from these two passwords, the only account-related data
         * changePassword carries is the Authorization header.
         */
        @com.google.gson.annotations.SerializedName("oldPassword")
        private String oldPassword;
        @com.google.gson.annotations.SerializedName("newPassword")
        private String newPassword;

        /**
         * Empty constructor plus a two-argument one in the order oldPassword, newPassword. Both
         * are Strings, so reversing them compiles and sends each password under the other key.
         */
        public ChangePasswordRequest() {}
        public ChangePasswordRequest(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
        public String getOldPassword() { return oldPassword; }
        public void setOldPassword(String oldPassword) { this.oldPassword = oldPassword; }
        public String getNewPassword() { return newPassword; }
        public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
    }

    /**
     * 设置登录密码请求
     */
    class SetPasswordRequest {
        /**
         * checkPassword reports through CheckPasswordResponse whether a login password exists.
         * This body, sent to user/set-password, carries a new password together with an SMS code.
         */
        @com.google.gson.annotations.SerializedName("newPassword")
        private String newPassword;
        @com.google.gson.annotations.SerializedName("smsCode")
        private String smsCode;

        public SetPasswordRequest() {}
        /**
         * Order is newPassword, smsCode, the reverse of the code-before-password layout in
         * ResetPasswordRequest's constructor.
         */
        public SetPasswordRequest(String newPassword, String smsCode) {
            this.newPassword = newPassword;
            this.smsCode = smsCode;
        }
        public String getNewPassword() { return newPassword; }
        public void setNewPassword(String newPassword) { this.newPassword = newPassword; }
        public String getSmsCode() { return smsCode; }
        public void setSmsCode(String smsCode) { this.smsCode = smsCode; }
    }

    class CheckPasswordResponse {
        /**
         * A primitive boolean, so when the response omits the key the field stays false rather
         * than null. Callers therefore cannot tell "no password" apart from "not reported".
         */
        @com.google.gson.annotations.SerializedName("hasPassword")
        private boolean hasPassword;
        public boolean isHasPassword() { return hasPassword; }
        public void setHasPassword(boolean hasPassword) { this.hasPassword = hasPassword; }
    }

    /**
     * 更新个人信息请求
     */
    class UpdateProfileRequest {
        /**
         * Setters only, no constructor, so a caller changes one detail by setting just that field.
         * Every field not set remains null in the object that gets sent.
         */
        private String username;
        private String nickname;
        private String email;
        private String phone;
        /**
         * Stored beside phone, so a verification code can travel with a new phone number in one
         * request; this class requires neither.
         */
        private String phoneSmsCode;
        /**
         * avatar is a String, so an image must already be referenced by some text value before
         * this request is built; no upload happens through this class.
         */
        private String avatar;

        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getPhoneSmsCode() { return phoneSmsCode; }
        public void setPhoneSmsCode(String phoneSmsCode) { this.phoneSmsCode = phoneSmsCode; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
    }

    class WrongQuestionRequest {
        @com.google.gson.annotations.SerializedName("taskId")
        private Long taskId;
        /**
         * questionType and subject are free Strings; nothing here restricts them to a fixed set.
         */
        @com.google.gson.annotations.SerializedName("questionType")
        private String questionType;
        @com.google.gson.annotations.SerializedName("subject")
        private String subject;
        /**
         * topic is sent with the record, but in this interface getUserWrongQuestions takes only a
         * subject filter, not a topic.
         */
        @com.google.gson.annotations.SerializedName("topic")
        private String topic;
        /**
         * This request has no questionId field, so the question is described by its text, answers
         * and explanation rather than by a reference to a Question.
         */
        @com.google.gson.annotations.SerializedName("questionContent")
        private String questionContent;
        @com.google.gson.annotations.SerializedName("correctAnswer")
        private String correctAnswer;
        /**
         * userAnswer and correctAnswer are both plain Strings; comparing them is left to whoever
         * fills this object.
         */
        @com.google.gson.annotations.SerializedName("userAnswer")
        private String userAnswer;
        @com.google.gson.annotations.SerializedName("explanation")
        private String explanation;
        /**
         * errorReason is optional free text, and both explanation and errorReason may be null.
         */
        @com.google.gson.annotations.SerializedName("errorReason")
        private String errorReason;

        public Long getTaskId() {
            return taskId;
        }

        public void setTaskId(Long taskId) {
            this.taskId = taskId;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getQuestionContent() {
            return questionContent;
        }

        public void setQuestionContent(String questionContent) {
            this.questionContent = questionContent;
        }

        public String getCorrectAnswer() {
            return correctAnswer;
        }

        public void setCorrectAnswer(String correctAnswer) {
            this.correctAnswer = correctAnswer;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }

        public String getErrorReason() {
            return errorReason;
        }

        public void setErrorReason(String errorReason) {
            this.errorReason = errorReason;
        }
    }

    class ReviewRequest {
        /**
         * Boxed Integer, so it is null when unset. This class sets no range, and the object is the
         * whole body of the reviewWrongQuestion PUT.
         */
        @com.google.gson.annotations.SerializedName("masteryLevel")
        private Integer masteryLevel;

        public Integer getMasteryLevel() {
            return masteryLevel;
        }

        public void setMasteryLevel(Integer masteryLevel) {
            this.masteryLevel = masteryLevel;
        }
    }

    class AnswerRequest {
        /**
         * questionId and questionBankId are both sent, so the answer is tied to a question and to
         * the bank it was served from in a single body.
         */
        @com.google.gson.annotations.SerializedName("questionId")
        private Long questionId;
        @com.google.gson.annotations.SerializedName("questionBankId")
        private Long questionBankId;
        @com.google.gson.annotations.SerializedName("userAnswer")
        private String userAnswer;
        /**
         * Time is counted in seconds here, while CompleteTaskRequest and TaskFeedback count
         * minutes, so a value from one needs converting before reuse in the other. For example,
         * 150 seconds is 2.5 minutes, which an Integer minute field cannot hold exactly.
         */
        @com.google.gson.annotations.SerializedName("timeSpentSeconds")
        private Integer timeSpentSeconds;

        /**
         * Argument order is questionId, questionBankId, userAnswer, timeSpentSeconds. The two Long
         * ids come first and are easy to swap, which still compiles.
         */
        public AnswerRequest(Long questionId, Long questionBankId, String userAnswer, Integer timeSpentSeconds) {
            this.questionId = questionId;
            this.questionBankId = questionBankId;
            this.userAnswer = userAnswer;
            this.timeSpentSeconds = timeSpentSeconds;
        }

        public Long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(Long questionId) {
            this.questionId = questionId;
        }

        public Long getQuestionBankId() {
            return questionBankId;
        }

        public void setQuestionBankId(Long questionBankId) {
            this.questionBankId = questionBankId;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public Integer getTimeSpentSeconds() {
            return timeSpentSeconds;
        }

        public void setTimeSpentSeconds(Integer timeSpentSeconds) {
            this.timeSpentSeconds = timeSpentSeconds;
        }
    }

    class AnswerResponse {
        /**
         * Boxed Boolean, so it is null when the response lacks the key. Unboxing it directly in a
         * condition would then throw NullPointerException, while
         * Boolean.TRUE.equals(getIsCorrect()) treats null as not correct.
         */
        @com.google.gson.annotations.SerializedName("isCorrect")
        private Boolean isCorrect;
        /**
         * correctAnswer and explanation come back with the grading of submitAnswer, so the right
         * answer can be shown at once; either may be null.
         */
        @com.google.gson.annotations.SerializedName("correctAnswer")
        private String correctAnswer;
        @com.google.gson.annotations.SerializedName("explanation")
        private String explanation;

        public Boolean getIsCorrect() {
            return isCorrect;
        }

        public void setIsCorrect(Boolean isCorrect) {
            this.isCorrect = isCorrect;
        }

        public String getCorrectAnswer() {
            return correctAnswer;
        }

        public void setCorrectAnswer(String correctAnswer) {
            this.correctAnswer = correctAnswer;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }
    }

    class CompleteTaskRequest {
        /**
         * Minutes actually spent; this object is the whole body of completeTask. The field is
         * boxed, so null is possible, and nothing here rejects zero or negative values.
         */
        @com.google.gson.annotations.SerializedName("actualMinutes")
        private Integer actualMinutes;

        /**
         * The only constructor needs the minute value; with no empty constructor, every instance
         * starts with whatever was passed, null included.
         */
        public CompleteTaskRequest(Integer actualMinutes) {
            this.actualMinutes = actualMinutes;
        }

        public Integer getActualMinutes() {
            return actualMinutes;
        }

        public void setActualMinutes(Integer actualMinutes) {
            this.actualMinutes = actualMinutes;
        }
    }

    class TaskFeedback {
        /**
         * feedbackType is a free String; the class fixes no list of allowed types.
         */
        @com.google.gson.annotations.SerializedName("feedbackType")
        private String feedbackType;
        /**
         * difficulty and actualMinutes are both boxed Integers, and no range is enforced on either
         * here.
         */
        @com.google.gson.annotations.SerializedName("difficulty")
        private Integer difficulty;
        @com.google.gson.annotations.SerializedName("actualMinutes")
        private Integer actualMinutes;
        /**
         * comment is optional free text sent along with the structured fields.
         */
        @com.google.gson.annotations.SerializedName("comment")
        private String comment;

        /**
         * Order is feedbackType, difficulty, actualMinutes, comment. The two Integer parameters
         * sit next to each other, so swapping them compiles and sends each value under the other
         * key: passing (type, 30, 3, note) reports difficulty 30 and 3 minutes.
         */
        public TaskFeedback(String feedbackType, Integer difficulty, Integer actualMinutes, String comment) {
            this.feedbackType = feedbackType;
            this.difficulty = difficulty;
            this.actualMinutes = actualMinutes;
            this.comment = comment;
        }

        public String getFeedbackType() {
            return feedbackType;
        }

        public void setFeedbackType(String feedbackType) {
            this.feedbackType = feedbackType;
        }

        public Integer getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(Integer difficulty) {
            this.difficulty = difficulty;
        }

        public Integer getActualMinutes() {
            return actualMinutes;
        }

        public void setActualMinutes(Integer actualMinutes) {
            this.actualMinutes = actualMinutes;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }

    class CreateOrderRequest {
        /**
         * createOrder sends only a product type and a payment method. The body carries no price or
         * user id, and the only other data that call sends is the Authorization header.
         */
        private String productType;
        private String paymentMethod;

        /**
         * Both parameters are Strings in the order productType, paymentMethod, so reversing them
         * still compiles.
         */
        public CreateOrderRequest(String productType, String paymentMethod) {
            this.productType = productType;
            this.paymentMethod = paymentMethod;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }
    }

    class CheckFullPlanResponse {
        /**
         * Returned by both checkUserFullPlan and hasUserFullPlan, which use different paths but
         * decode into this same type. The flag is a primitive boolean, so a missing key reads as
         * false.
         */
        @com.google.gson.annotations.SerializedName("hasFullPlan")
        private boolean hasFullPlan;
        /**
         * plan is an object reference that may be null, so check it before use, even when
         * hasFullPlan is true.
         */
        @com.google.gson.annotations.SerializedName("plan")
        private StudyPlan plan;

        public boolean isHasFullPlan() {
            return hasFullPlan;
        }

        public void setHasFullPlan(boolean hasFullPlan) {
            this.hasFullPlan = hasFullPlan;
        }

        public StudyPlan getPlan() {
            return plan;
        }

        public void setPlan(StudyPlan plan) {
            this.plan = plan;
        }
    }

    class UnreadReminderCount {
        /**
         * Boxed Long, so a response without the key yields null; code that shows a count has to
         * treat null separately from 0.
         */
        @com.google.gson.annotations.SerializedName("unreadCount")
        private Long unreadCount;

        public Long getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(Long unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    class StudyStats {
        private Integer totalStudyMinutes;
        private Integer totalQuestionCount;
        private Integer totalCorrectCount;
        /**
         * averageAccuracy and completionRate are filled from the response as given; nothing in
         * this class recomputes them from the counts beside them.
         */
        private Double averageAccuracy;
        /**
         * Counts here are boxed Integer, unlike the Long counts in LearningDashboard, so the same
         * kind of total has a different Java type in the two responses.
         */
        private Integer completedTasks;
        private Integer totalTasks;
        private Double completionRate;

        public Integer getTotalStudyMinutes() {
            return totalStudyMinutes;
        }

        public void setTotalStudyMinutes(Integer totalStudyMinutes) {
            this.totalStudyMinutes = totalStudyMinutes;
        }

        public Integer getTotalQuestionCount() {
            return totalQuestionCount;
        }

        public void setTotalQuestionCount(Integer totalQuestionCount) {
            this.totalQuestionCount = totalQuestionCount;
        }

        public Integer getTotalCorrectCount() {
            return totalCorrectCount;
        }

        public void setTotalCorrectCount(Integer totalCorrectCount) {
            this.totalCorrectCount = totalCorrectCount;
        }

        public Double getAverageAccuracy() {
            return averageAccuracy;
        }

        public void setAverageAccuracy(Double averageAccuracy) {
            this.averageAccuracy = averageAccuracy;
        }

        public Integer getCompletedTasks() {
            return completedTasks;
        }

        public void setCompletedTasks(Integer completedTasks) {
            this.completedTasks = completedTasks;
        }

        public Integer getTotalTasks() {
            return totalTasks;
        }

        public void setTotalTasks(Integer totalTasks) {
            this.totalTasks = totalTasks;
        }

        public Double getCompletionRate() {
            return completionRate;
        }

        public void setCompletionRate(Double completionRate) {
            this.completionRate = completionRate;
        }
    }

    class StudyRecordRequest {
        /**
         * Body of createStudyRecord. That endpoint has no userId in its path, so the owner is
         * named here in the body. Every field is boxed or a String, so any left unset are null.
         */
        private Long userId;
        private Long studyTaskId;
        /**
         * The date is sent as a String. This class imposes no format, so the caller must produce
         * whatever format the server parses.
         */
        private String studyDate;
        private Integer studyMinutes;
        private String studyType;
        private String subject;
        private String topic;
        /**
         * questionCount, correctCount and accuracy are set independently, and nothing here
         * computes accuracy from the counts, so a caller that fills all three is responsible for
         * keeping them consistent.
         */
        private Integer questionCount;
        private Integer correctCount;
        private Double accuracy;
        /**
         * studyData and feedback are free-form Strings; any structure inside studyData has to be
         * encoded by the caller.
         */
        private String studyData;
        private String feedback;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getStudyTaskId() {
            return studyTaskId;
        }

        public void setStudyTaskId(Long studyTaskId) {
            this.studyTaskId = studyTaskId;
        }

        public String getStudyDate() {
            return studyDate;
        }

        public void setStudyDate(String studyDate) {
            this.studyDate = studyDate;
        }

        public Integer getStudyMinutes() {
            return studyMinutes;
        }

        public void setStudyMinutes(Integer studyMinutes) {
            this.studyMinutes = studyMinutes;
        }

        public String getStudyType() {
            return studyType;
        }

        public void setStudyType(String studyType) {
            this.studyType = studyType;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public Integer getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(Integer questionCount) {
            this.questionCount = questionCount;
        }

        public Integer getCorrectCount() {
            return correctCount;
        }

        public void setCorrectCount(Integer correctCount) {
            this.correctCount = correctCount;
        }

        public Double getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(Double accuracy) {
            this.accuracy = accuracy;
        }

        public String getStudyData() {
            return studyData;
        }

        public void setStudyData(String studyData) {
            this.studyData = studyData;
        }

        public String getFeedback() {
            return feedback;
        }

        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }
    }

    class LearningDashboard {
        /**
         * Counts here are Long, unlike the Integer fields of StudyStats. Every field is boxed, so
         * an omitted key leaves null.
         */
        @com.google.gson.annotations.SerializedName("totalStudyMinutes")
        private Long totalStudyMinutes;
        @com.google.gson.annotations.SerializedName("completedTasksCount")
        private Long completedTasksCount;
        @com.google.gson.annotations.SerializedName("totalQuestionsCount")
        private Long totalQuestionsCount;
        @com.google.gson.annotations.SerializedName("accuracyRate")
        private Double accuracyRate;
        /**
         * Points for the accuracy chart, in the order the response lists them. The list itself may
         * be null or empty, so check it before charting.
         */
        @com.google.gson.annotations.SerializedName("accuracyTrend")
        private List<AccuracyTrendPoint> accuracyTrend;

        public Long getTotalStudyMinutes() {
            return totalStudyMinutes;
        }

        public void setTotalStudyMinutes(Long totalStudyMinutes) {
            this.totalStudyMinutes = totalStudyMinutes;
        }

        public Long getCompletedTasksCount() {
            return completedTasksCount;
        }

        public void setCompletedTasksCount(Long completedTasksCount) {
            this.completedTasksCount = completedTasksCount;
        }

        public Long getTotalQuestionsCount() {
            return totalQuestionsCount;
        }

        public void setTotalQuestionsCount(Long totalQuestionsCount) {
            this.totalQuestionsCount = totalQuestionsCount;
        }

        public Double getAccuracyRate() {
            return accuracyRate;
        }

        public void setAccuracyRate(Double accuracyRate) {
            this.accuracyRate = accuracyRate;
        }

        public List<AccuracyTrendPoint> getAccuracyTrend() {
            return accuracyTrend;
        }

        public void setAccuracyTrend(List<AccuracyTrendPoint> accuracyTrend) {
            this.accuracyTrend = accuracyTrend;
        }
    }

    class AccuracyTrendPoint {
        /**
         * The date stays a String; nothing here parses or sorts it.
         */
        @com.google.gson.annotations.SerializedName("date")
        private String date;
        /**
         * Same key name, accuracyRate, as the dashboard's overall rate, but holding the value for
         * this one point.
         */
        @com.google.gson.annotations.SerializedName("accuracyRate")
        private Double accuracyRate;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public Double getAccuracyRate() {
            return accuracyRate;
        }

        public void setAccuracyRate(Double accuracyRate) {
            this.accuracyRate = accuracyRate;
        }
    }

    class AbilityProgress {
        /**
         * Map from a module key to that module's points. getAbilityProgress accepts a subject
         * query, and Retrofit leaves out a query parameter whose value is null, so passing null
         * sends the request with no subject parameter at all.
         */
        @com.google.gson.annotations.SerializedName("modules")
        private java.util.Map<String, List<AbilityProgressPoint>> modules;

        /**
         * Returns the map exactly as decoded; it is null when the response has no modules key, so
         * check it before iterating.
         */
        public java.util.Map<String, List<AbilityProgressPoint>> getModules() {
            return modules;
        }

        public void setModules(java.util.Map<String, List<AbilityProgressPoint>> modules) {
            this.modules = modules;
        }
    }

    class AbilityProgressPoint {
        /**
         * week is a String label, and nothing here orders the points by it.
         */
        @com.google.gson.annotations.SerializedName("week")
        private String week;
        /**
         * estimatedScore and actualScore are boxed Doubles, so either can be null for a given
         * point.
         */
        @com.google.gson.annotations.SerializedName("estimatedScore")
        private Double estimatedScore;
        @com.google.gson.annotations.SerializedName("actualScore")
        private Double actualScore;

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public Double getEstimatedScore() {
            return estimatedScore;
        }

        public void setEstimatedScore(Double estimatedScore) {
            this.estimatedScore = estimatedScore;
        }

        public Double getActualScore() {
            return actualScore;
        }

        public void setActualScore(Double actualScore) {
            this.actualScore = actualScore;
        }
    }

    class ResourceRequest {
        @com.google.gson.annotations.SerializedName("resourceTitle")
        private String resourceTitle;
        /**
         * resourceType is a free String sent alongside the choice of endpoint; nothing here checks
         * that it matches the endpoint being called.
         */
        @com.google.gson.annotations.SerializedName("resourceType")
        private String resourceType;
        /**
         * taskTitle, taskType and taskDescription describe the task the request is made for; all
         * three are plain Strings and may be null.
         */
        @com.google.gson.annotations.SerializedName("taskTitle")
        private String taskTitle;
        @com.google.gson.annotations.SerializedName("taskType")
        private String taskType;
        @com.google.gson.annotations.SerializedName("taskDescription")
        private String taskDescription;

        /**
         * Optional count, boxed so that it stays null unless the six-argument constructor or
         * setQuestionCount sets it.
         */
        @com.google.gson.annotations.SerializedName("questionCount")
        private Integer questionCount;

        /**
         * The five-argument form leaves questionCount null. All five parameters are Strings in the
         * order resourceTitle, resourceType, taskTitle, taskType, taskDescription, so a misordered
         * call still compiles.
         */
        public ResourceRequest(String resourceTitle, String resourceType, String taskTitle, String taskType, String taskDescription) {
            this.resourceTitle = resourceTitle;
            this.resourceType = resourceType;
            this.taskTitle = taskTitle;
            this.taskType = taskType;
            this.taskDescription = taskDescription;
        }

        /**
         * Same as the five-argument form plus questionCount. It repeats the assignments instead of
         * delegating, so a field added to one constructor has to be added to the other by hand.
         */
        public ResourceRequest(String resourceTitle, String resourceType, String taskTitle, String taskType, String taskDescription, Integer questionCount) {
            this.resourceTitle = resourceTitle;
            this.resourceType = resourceType;
            this.taskTitle = taskTitle;
            this.taskType = taskType;
            this.taskDescription = taskDescription;
            this.questionCount = questionCount;
        }

        public String getResourceTitle() {
            return resourceTitle;
        }

        public void setResourceTitle(String resourceTitle) {
            this.resourceTitle = resourceTitle;
        }

        public String getResourceType() {
            return resourceType;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public String getTaskDescription() {
            return taskDescription;
        }

        public void setTaskDescription(String taskDescription) {
            this.taskDescription = taskDescription;
        }

        public Integer getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(Integer questionCount) {
            this.questionCount = questionCount;
        }
    }

    /**
     * 版本检查结果
     */
    class VersionCheckResult {
        private boolean hasNewVersion;
        private boolean forceUpdate;
        /**
         * latestVersionCode and minSupportedCode are ints, the same type checkVersion sends as
         * currentVersionCode, which as a primitive is never null and so always appears in the
         * query. forceUpdate is a separate flag taken from the response, not computed here from
         * these numbers.
         */
        private int latestVersionCode;
        private String latestVersionName;
        private int minSupportedCode;
        /**
         * downloadUrl and releaseNotes are Strings that may be null; nothing here checks them
         * before use.
         */
        private String downloadUrl;
        private String releaseNotes;

        public boolean isHasNewVersion() { return hasNewVersion; }
        public void setHasNewVersion(boolean hasNewVersion) { this.hasNewVersion = hasNewVersion; }
        public boolean isForceUpdate() { return forceUpdate; }
        public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }
        public int getLatestVersionCode() { return latestVersionCode; }
        public void setLatestVersionCode(int latestVersionCode) { this.latestVersionCode = latestVersionCode; }
        public String getLatestVersionName() { return latestVersionName; }
        public void setLatestVersionName(String latestVersionName) { this.latestVersionName = latestVersionName; }
        public int getMinSupportedCode() { return minSupportedCode; }
        public void setMinSupportedCode(int minSupportedCode) { this.minSupportedCode = minSupportedCode; }
        public String getDownloadUrl() { return downloadUrl; }
        public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
        public String getReleaseNotes() { return releaseNotes; }
        public void setReleaseNotes(String releaseNotes) { this.releaseNotes = releaseNotes; }
    }
}
