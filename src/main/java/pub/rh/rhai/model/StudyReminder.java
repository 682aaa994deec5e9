package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a study reminder. Absent keys stay null.
 */
public class StudyReminder {
    @SerializedName("id")
    private Long id;
    @SerializedName("reminderTitle")
    private String reminderTitle;
    @SerializedName("reminderContent")
    private String reminderContent;
    @SerializedName("isRead")
    private Boolean isRead;

    public Long getId() { return id; }

    public String getReminderTitle() { return reminderTitle; }

    public String getReminderContent() { return reminderContent; }

    /**
     * True unless isRead is TRUE, so a reminder without the flag counts as unread.
     */
    public boolean isUnread() { return !Boolean.TRUE.equals(isRead); }
}
