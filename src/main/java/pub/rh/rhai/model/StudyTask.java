package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only Gson model of one task. Dates and times stay raw strings; boxed numbers and flags are
 * null when the JSON omits them.
 */
public class StudyTask {
    @SerializedName("id")
    private Long id;
    @SerializedName("taskDate")
    private String taskDate;
    @SerializedName("taskOrder")
    private Integer taskOrder;
    @SerializedName("startTime")
    private String startTime;
    @SerializedName("endTime")
    private String endTime;
    @SerializedName("taskType")
    private String taskType;
    @SerializedName("taskTitle")
    private String taskTitle;
    @SerializedName("taskDescription")
    private String taskDescription;
    @SerializedName("taskContent")
    private String taskContent;
    @SerializedName("status")
    private String status;
    @SerializedName("difficultyLevel")
    private Integer difficultyLevel;
    @SerializedName("estimatedMinutes")
    private Integer estimatedMinutes;
    @SerializedName("questionCount")
    private Integer questionCount;
    @SerializedName("adjusted")
    private Boolean adjusted;
    @SerializedName("adjustmentSummary")
    private String adjustmentSummary;
    @SerializedName("lastFeedbackType")
    private String lastFeedbackType;
    @SerializedName("userFeedback")
    private String userFeedback;
    /**
     * The parsed resource lists, when the server sends them as an object.
     */
    @SerializedName("resourceLinks")
    private ResourceLinks resourceLinks;
    /**
     * The same lists as raw JSON text. It must arrive as a JSON string; callers parse it into
     * ResourceLinks only when resourceLinks is null.
     */
    @SerializedName("resources")
    private String resources;

    public Long getId() { return id; }

    public String getTaskDate() { return taskDate; }

    public Integer getTaskOrder() { return taskOrder; }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    public String getTaskType() { return taskType; }

    public String getTaskTitle() { return taskTitle; }

    public String getTaskDescription() { return taskDescription; }

    public String getTaskContent() { return taskContent; }

    public String getStatus() { return status; }

    public Integer getDifficultyLevel() { return difficultyLevel; }

    public Integer getEstimatedMinutes() { return estimatedMinutes; }

    public Integer getQuestionCount() { return questionCount; }

    public Boolean getAdjusted() { return adjusted; }

    public String getAdjustmentSummary() { return adjustmentSummary; }

    public String getLastFeedbackType() { return lastFeedbackType; }

    public String getUserFeedback() { return userFeedback; }

    public ResourceLinks getResourceLinks() { return resourceLinks; }

    public String getResources() { return resources; }

    /**
     * Resources grouped by kind. The lists start empty, so absent keys give empty lists; a key
     * sent as null sets its list to null.
     */
    public static class ResourceLinks {
        @SerializedName("videos")
        private List<ResourceItem> videos = new ArrayList<>();
        @SerializedName("articles")
        private List<ResourceItem> articles = new ArrayList<>();
        @SerializedName("practice")
        private List<ResourceItem> practice = new ArrayList<>();

        public List<ResourceItem> getVideos() { return videos; }

        public List<ResourceItem> getArticles() { return articles; }

        public List<ResourceItem> getPractice() { return practice; }
    }

    /**
     * One resource. A bound resource carries resourceType and resourceId, or a deeplink;
     * otherwise callers get or generate one from title and type.
     */
    public static class ResourceItem {
        @SerializedName("title")
        private String title;
        /**
         * video, article, note, exercise or practice, as sent.
         */
        @SerializedName("type")
        private String type;
        @SerializedName("url")
        private String url;
        @SerializedName("questionCount")
        private Integer questionCount;
        /**
         * MICRO_COURSE, LEARNING_MATERIAL or QUESTION_BANK, naming what resourceId points to.
         */
        @SerializedName("resourceType")
        private String resourceType;
        @SerializedName("resourceId")
        private Long resourceId;
        @SerializedName("deeplink")
        private String deeplink;

        public ResourceItem() {}

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }

        public void setUrl(String url) { this.url = url; }

        public Integer getQuestionCount() { return questionCount; }
        public void setQuestionCount(Integer questionCount) { this.questionCount = questionCount; }

        public String getResourceType() { return resourceType; }

        public Long getResourceId() { return resourceId; }

        public String getDeeplink() { return deeplink; }
    }
}
