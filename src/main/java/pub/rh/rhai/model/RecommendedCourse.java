/*
 * Represents one recommended course decoded by Gson from the annotated JSON keys, exposing each
 * field unchanged through getters; the model neither validates courseType nor computes anything.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a recommended course. Boxed numbers and flags are null when the JSON
 * omits them.
 */
public class RecommendedCourse {
    @SerializedName("id")
    private Long id;
    @SerializedName("courseTitle")
    private String courseTitle;
    /**
     * VIDEO, ARTICLE or PRACTICE, as sent.
     */
    @SerializedName("courseType")
    private String courseType;
    @SerializedName("courseDescription")
    private String courseDescription;
    @SerializedName("courseUrl")
    private String courseUrl;
    @SerializedName("subject")
    private String subject;
    /**
     * Minutes.
     */
    @SerializedName("estimatedDuration")
    private Integer estimatedDuration;
    /**
     * Stored as sent; its range is not checked here.
     */
    @SerializedName("recommendationScore")
    private Double recommendationScore;
    @SerializedName("recommendationReason")
    private String recommendationReason;
    /**
     * Boxed, so a course without the flag reads as null rather than false.
     */
    @SerializedName("isCompleted")
    private Boolean isCompleted;

    public Long getId() { return id; }

    public String getCourseTitle() { return courseTitle; }

    public String getCourseType() { return courseType; }

    public String getCourseDescription() { return courseDescription; }

    public String getCourseUrl() { return courseUrl; }

    public String getSubject() { return subject; }

    /**
     * Returns minutes, so 45 means three quarters of an hour.
     */
    public Integer getEstimatedDuration() { return estimatedDuration; }

    public Double getRecommendationScore() { return recommendationScore; }

    public String getRecommendationReason() { return recommendationReason; }

    /**
     * Compare with Boolean.TRUE.equals to count a null as not completed without unboxing.
     */
    public Boolean getIsCompleted() { return isCompleted; }
}
