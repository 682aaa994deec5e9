package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a weekly report; it also travels as JSON in an Intent extra. Dates stay
 * raw strings, and boxed numbers are null when the JSON omits them.
 */
public class WeeklyReport {
    @SerializedName("weekStartDate")
    private String weekStartDate;
    @SerializedName("weekEndDate")
    private String weekEndDate;
    @SerializedName("totalStudyMinutes")
    private Integer totalStudyMinutes;
    @SerializedName("completedTasksCount")
    private Integer completedTasksCount;
    @SerializedName("totalTasksCount")
    private Integer totalTasksCount;
    /**
     * completionRate and accuracyRate are percentages, stored as sent. Neither is derived here from
     * the counts.
     */
    @SerializedName("completionRate")
    private Double completionRate;
    @SerializedName("practiceQuestionsCount")
    private Integer practiceQuestionsCount;
    @SerializedName("wrongQuestionsCount")
    private Integer wrongQuestionsCount;
    @SerializedName("accuracyRate")
    private Double accuracyRate;
    @SerializedName("progressSummary")
    private String progressSummary;
    @SerializedName("improvementSuggestions")
    private String improvementSuggestions;

    public String getWeekStartDate() { return weekStartDate; }

    public String getWeekEndDate() { return weekEndDate; }

    public Integer getTotalStudyMinutes() { return totalStudyMinutes; }

    public Integer getCompletedTasksCount() { return completedTasksCount; }

    public Integer getTotalTasksCount() { return totalTasksCount; }

    public Double getCompletionRate() { return completionRate; }

    public Integer getPracticeQuestionsCount() { return practiceQuestionsCount; }

    public Integer getWrongQuestionsCount() { return wrongQuestionsCount; }

    public Double getAccuracyRate() { return accuracyRate; }

    public String getProgressSummary() { return progressSummary; }

    public String getImprovementSuggestions() { return improvementSuggestions; }
}
