/*
 * Holds one score prediction for a user and study plan as it arrives from JSON, with Gson matching
 * each field to the key in its SerializedName annotation. All fields are boxed types, so a key
 * missing from the JSON leaves the field null and the getters pass that null on; a caller unboxing
 * planCompletionRate or the other Double values must check first. The class does no validation or
 * parsing: predictionDate and predictionFactors stay as the raw strings received.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

public class LearningPrediction {
    @SerializedName("id")
    private Long id;
    @SerializedName("userId")
    private Long userId;
    @SerializedName("studyPlanId")
    private Long studyPlanId;
    @SerializedName("predictionDate")
    private String predictionDate;
    @SerializedName("planCompletionRate")
    private Double planCompletionRate;
    @SerializedName("predictedExamScore")
    private Double predictedExamScore;
    @SerializedName("confidenceLevel")
    private Double confidenceLevel;
    /**
     * Kept as one string; any structure inside it is left to the caller to read.
     */
    @SerializedName("predictionFactors")
    private String predictionFactors;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }

    public Long getStudyPlanId() { return studyPlanId; }
    public void setStudyPlanId(Long studyPlanId) { this.studyPlanId = studyPlanId; }

    public String getPredictionDate() { return predictionDate; }
    public void setPredictionDate(String predictionDate) { this.predictionDate = predictionDate; }

    public Double getPlanCompletionRate() { return planCompletionRate; }
    public void setPlanCompletionRate(Double planCompletionRate) { this.planCompletionRate = planCompletionRate; }

    public Double getPredictedExamScore() { return predictedExamScore; }
    public void setPredictedExamScore(Double predictedExamScore) { this.predictedExamScore = predictedExamScore; }

    public Double getConfidenceLevel() { return confidenceLevel; }
    public void setConfidenceLevel(Double confidenceLevel) { this.confidenceLevel = confidenceLevel; }

    public String getPredictionFactors() { return predictionFactors; }
    public void setPredictionFactors(String predictionFactors) { this.predictionFactors = predictionFactors; }
}
