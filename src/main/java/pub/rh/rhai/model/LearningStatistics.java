/*
 * Carries one day's study figures for a user and plan, mapped field by field from JSON by Gson
 * through the SerializedName keys. Nothing here derives one value from another: accuracyRate
 * arrives as its own number and is not recomputed from correctQuestionsCount and
 * practiceQuestionsCount, so the two can disagree if the incoming data does. Every field is a
 * wrapper type and is null when its key is absent; auto-unboxing a null Integer, for example into
 * an int total, throws NullPointerException.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

public class LearningStatistics {
    @SerializedName("id")
    private Long id;
    @SerializedName("userId")
    private Long userId;
    @SerializedName("studyPlanId")
    private Long studyPlanId;
    /**
     * statDate stays a string; no date parsing or format check happens here.
     */
    @SerializedName("statDate")
    private String statDate;
    @SerializedName("totalStudyMinutes")
    private Integer totalStudyMinutes;
    @SerializedName("completedTasksCount")
    private Integer completedTasksCount;
    @SerializedName("practiceQuestionsCount")
    private Integer practiceQuestionsCount;
    @SerializedName("correctQuestionsCount")
    private Integer correctQuestionsCount;
    @SerializedName("accuracyRate")
    private Double accuracyRate;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }

    public Long getStudyPlanId() { return studyPlanId; }
    public void setStudyPlanId(Long studyPlanId) { this.studyPlanId = studyPlanId; }

    public String getStatDate() { return statDate; }
    public void setStatDate(String statDate) { this.statDate = statDate; }

    public Integer getTotalStudyMinutes() { return totalStudyMinutes; }
    public void setTotalStudyMinutes(Integer totalStudyMinutes) { this.totalStudyMinutes = totalStudyMinutes; }

    public Integer getCompletedTasksCount() { return completedTasksCount; }
    public void setCompletedTasksCount(Integer completedTasksCount) { this.completedTasksCount = completedTasksCount; }

    public Integer getPracticeQuestionsCount() { return practiceQuestionsCount; }
    public void setPracticeQuestionsCount(Integer practiceQuestionsCount) { this.practiceQuestionsCount = practiceQuestionsCount; }

    public Integer getCorrectQuestionsCount() { return correctQuestionsCount; }
    public void setCorrectQuestionsCount(Integer correctQuestionsCount) { this.correctQuestionsCount = correctQuestionsCount; }

    public Double getAccuracyRate() { return accuracyRate; }
    public void setAccuracyRate(Double accuracyRate) { this.accuracyRate = accuracyRate; }
}
