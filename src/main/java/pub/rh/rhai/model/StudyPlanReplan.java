/*
 * Records one replanning of a study plan as received from JSON, decoded by Gson through the
 * SerializedName keys. It ties the replan to its plan and user, gives the week it covers as start
 * and end date strings, and reports the reason, a feedback summary, a status and how many tasks
 * were adjusted, added or removed. All values are boxed or strings with no defaults, so any key
 * the JSON omits leaves its field null. The class checks nothing: weekStartDate is not compared
 * with weekEndDate, and the three counts are independent of each other.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

public class StudyPlanReplan {
    @SerializedName("id")
    private Long id;
    @SerializedName("studyPlanId")
    private Long studyPlanId;
    @SerializedName("userId")
    private Long userId;
    /**
     * replanDate, createdAt and updatedAt are separate strings kept as received; none of them is
     * parsed or compared here.
     */
    @SerializedName("replanDate")
    private String replanDate;
    @SerializedName("weekStartDate")
    private String weekStartDate;
    @SerializedName("weekEndDate")
    private String weekEndDate;
    @SerializedName("replanReason")
    private String replanReason;
    @SerializedName("feedbackSummary")
    private String feedbackSummary;
    /**
     * The counts are Integer, not int, so a missing count reads as null rather than zero; handle
     * null before summing them.
     */
    @SerializedName("tasksAdjustedCount")
    private Integer tasksAdjustedCount;
    @SerializedName("tasksAddedCount")
    private Integer tasksAddedCount;
    @SerializedName("tasksRemovedCount")
    private Integer tasksRemovedCount;
    @SerializedName("replanStatus")
    private String replanStatus;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Long getStudyPlanId() { return studyPlanId; }
    public void setStudyPlanId(Long studyPlanId) { this.studyPlanId = studyPlanId; }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }

    public String getReplanDate() { return replanDate; }
    public void setReplanDate(String replanDate) { this.replanDate = replanDate; }

    public String getWeekStartDate() { return weekStartDate; }
    public void setWeekStartDate(String weekStartDate) { this.weekStartDate = weekStartDate; }

    public String getWeekEndDate() { return weekEndDate; }
    public void setWeekEndDate(String weekEndDate) { this.weekEndDate = weekEndDate; }

    public String getReplanReason() { return replanReason; }
    public void setReplanReason(String replanReason) { this.replanReason = replanReason; }

    public String getFeedbackSummary() { return feedbackSummary; }
    public void setFeedbackSummary(String feedbackSummary) { this.feedbackSummary = feedbackSummary; }

    public Integer getTasksAdjustedCount() { return tasksAdjustedCount; }
    public void setTasksAdjustedCount(Integer tasksAdjustedCount) { this.tasksAdjustedCount = tasksAdjustedCount; }

    public Integer getTasksAddedCount() { return tasksAddedCount; }
    public void setTasksAddedCount(Integer tasksAddedCount) { this.tasksAddedCount = tasksAddedCount; }

    public Integer getTasksRemovedCount() { return tasksRemovedCount; }
    public void setTasksRemovedCount(Integer tasksRemovedCount) { this.tasksRemovedCount = tasksRemovedCount; }

    public String getReplanStatus() { return replanStatus; }
    public void setReplanStatus(String replanStatus) { this.replanStatus = replanStatus; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
}
