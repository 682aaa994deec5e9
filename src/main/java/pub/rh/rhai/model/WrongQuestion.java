/*
 * Holds one wrong-question book entry as Gson fills it from JSON: the question text, the user's
 * answer and the correct one, the explanation and error reason, and two counters. Nothing here
 * derives or checks any value.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a wrong-question book entry. createdAt stays the raw string sent.
 */
public class WrongQuestion {
    @SerializedName("id")
    private Long id;
    @SerializedName("subject")
    private String subject;
    @SerializedName("questionContent")
    private String questionContent;
    @SerializedName("userAnswer")
    private String userAnswer;
    @SerializedName("correctAnswer")
    private String correctAnswer;
    @SerializedName("explanation")
    private String explanation;
    @SerializedName("errorReason")
    private String errorReason;
    /**
     * 0 not mastered, 1 mostly mastered, 2 fully mastered, stored as sent.
     */
    @SerializedName("masteryLevel")
    private Integer masteryLevel;
    @SerializedName("reviewCount")
    private Integer reviewCount;
    @SerializedName("createdAt")
    private String createdAt;

    public Long getId() { return id; }

    public String getSubject() { return subject; }

    public String getQuestionContent() { return questionContent; }

    public String getUserAnswer() { return userAnswer; }

    public String getCorrectAnswer() { return correctAnswer; }

    public String getExplanation() { return explanation; }

    public String getErrorReason() { return errorReason; }

    /**
     * Null when the reply omits masteryLevel, so unboxing it into an int needs a null check first.
     */
    public Integer getMasteryLevel() { return masteryLevel; }

    /**
     * Stored as sent; nothing here increments it after a review.
     */
    public Integer getReviewCount() { return reviewCount; }

    public String getCreatedAt() { return createdAt; }
}
