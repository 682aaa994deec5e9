/*
 * Carries one micro course decoded by Gson, mapping each JSON key in the annotations to a field;
 * nothing is computed, and every getter returns its field as stored.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a micro course. Absent keys stay null.
 */
public class MicroCourse {
    @SerializedName("id")
    private Long id;
    @SerializedName("courseTitle")
    private String courseTitle;
    @SerializedName("courseDescription")
    private String courseDescription;
    @SerializedName("subject")
    private String subject;
    /**
     * A length in seconds, so 150 means two minutes thirty; null when the key is absent.
     */
    @SerializedName("durationSeconds")
    private Integer durationSeconds;
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    /**
     * The course's video URL, which MicroCourseDetailActivity plays.
     */
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("isUsingDefaultContent")
    private Boolean isUsingDefaultContent;

    public Long getId() { return id; }

    public String getCourseTitle() { return courseTitle; }

    public String getCourseDescription() { return courseDescription; }

    public String getSubject() { return subject; }

    /**
     * Boxed, so a missing duration reaches the caller as null, not zero.
     */
    public Integer getDurationSeconds() { return durationSeconds; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public String getVideoUrl() { return videoUrl; }

    /**
     * May return null; unboxing it directly would throw NullPointerException.
     */
    public Boolean getIsUsingDefaultContent() { return isUsingDefaultContent; }
}
