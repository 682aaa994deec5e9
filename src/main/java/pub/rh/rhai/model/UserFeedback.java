package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a stored feedback record, the data of submitFeedback. No caller reads its fields.
 */
public class UserFeedback {
    @SerializedName("id")
    private Long id;
    @SerializedName("feedbackContent")
    private String feedbackContent;
}
