/*
 * Describes one question bank as Gson reads it, with fields filled from the annotated JSON keys
 * and getters that return them unchanged.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model. Boxed counts are null when the JSON omits them.
 */
public class QuestionBank {
    @SerializedName("id")
    private Long id;
    @SerializedName("bankName")
    private String bankName;
    @SerializedName("bankDescription")
    private String bankDescription;
    /**
     * CHAPTER, REAL_EXAM or AI_PRACTICE, as sent.
     */
    @SerializedName("bankType")
    private String bankType;
    @SerializedName("totalQuestions")
    private Integer totalQuestions;
    /**
     * Minutes, so 90 is an hour and a half; null when the key is absent.
     */
    @SerializedName("timeLimitMinutes")
    private Integer timeLimitMinutes;

    public Long getId() { return id; }

    public String getBankName() { return bankName; }

    public String getBankDescription() { return bankDescription; }

    public String getBankType() { return bankType; }

    /**
     * Unbox only after a null check.
     */
    public Integer getTotalQuestions() { return totalQuestions; }

    public Integer getTimeLimitMinutes() { return timeLimitMinutes; }
}
