package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model. Dates stay as the raw strings sent, and boxed numbers are null when the
 * JSON omits them.
 */
public class StudyPlan {
    @SerializedName("id")
    private Long id;
    /**
     * FREE_TRIAL, FULL_PLAN or CUSTOM; status is ACTIVE, COMPLETED, PAUSED or CANCELLED. Neither
     * is checked here.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("planName")
    private String planName;
    @SerializedName("planDescription")
    private String planDescription;
    /**
     * A percentage from 0 to 100, stored as sent.
     */
    @SerializedName("completionRate")
    private Double completionRate;
    @SerializedName("totalDays")
    private Integer totalDays;
    @SerializedName("completedDays")
    private Integer completedDays;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;

    public Long getId() { return id; }

    public String getType() { return type; }

    public String getStatus() { return status; }

    public String getPlanName() { return planName; }

    public String getPlanDescription() { return planDescription; }

    public Double getCompletionRate() { return completionRate; }

    public Integer getTotalDays() { return totalDays; }

    public Integer getCompletedDays() { return completedDays; }

    public String getStartDate() { return startDate; }

    public String getEndDate() { return endDate; }
}
