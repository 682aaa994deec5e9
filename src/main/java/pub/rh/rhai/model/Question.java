package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of one question. Absent keys stay null.
 */
public class Question {
    @SerializedName("id")
    private Long id;
    @SerializedName("subject")
    private String subject;
    @SerializedName("topic")
    private String topic;
    @SerializedName("questionType")
    private String questionType;
    @SerializedName("questionContent")
    private String questionContent;
    /**
     * The options as the JSON text of a string array, in A, B, C, D order. The caller parses it.
     */
    @SerializedName("options")
    private String options;
    @SerializedName("correctAnswer")
    private String correctAnswer;
    @SerializedName("explanation")
    private String explanation;

    public Long getId() { return id; }

    public String getSubject() { return subject; }

    public String getTopic() { return topic; }

    public String getQuestionType() { return questionType; }

    public String getQuestionContent() { return questionContent; }

    public String getOptions() { return options; }

    public String getCorrectAnswer() { return correctAnswer; }

    public String getExplanation() { return explanation; }
}
