/*
 * Holds a user's diagnosis profile: the inputs describing the user's goal, background and
 * schedule, and the results such as scores, weak areas, strategy text and reports. Gson maps each
 * field to the key in its SerializedName annotation and uses the no-arg constructor when decoding.
 * The five-argument constructor fills only userId, targetPosition, studyLevel, dailyStudyHours and
 * examDate; every other field, including id and the timestamps, stays null until a setter or Gson
 * fills it. No field is validated or derived from another.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

public class UserDiagnosis {
    @SerializedName("id")
    private Long id;

    @SerializedName("userId")
    private Long userId;

    @SerializedName("targetPosition")
    private String targetPosition;

    @SerializedName("studyLevel")
    private String studyLevel;

    @SerializedName("majorBackground")
    private String majorBackground;

    @SerializedName("educationLevel")
    private String educationLevel;

    @SerializedName("examType")
    private String examType;

    @SerializedName("province")
    private String province;

    /**
     * Integer rather than int, so null means unset; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("dailyStudyHours")
    private Integer dailyStudyHours;

    /**
     * Kept as a string; no date format is enforced here.
     */
    @SerializedName("examDate")
    private String examDate;

    /**
     * weakAreas and the text result fields below it hold whatever the JSON carried; this class
     * parses no list or structure inside them.
     */
    @SerializedName("weakAreas")
    private String weakAreas;

    /**
     * competitivenessScore and percentileRank are plain Integers with no range check here, and
     * either can be null.
     */
    @SerializedName("competitivenessScore")
    private Integer competitivenessScore;

    @SerializedName("percentileRank")
    private Integer percentileRank;

    /**
     * abilityRadarData is one string rather than a structured type, so a caller drawing a chart
     * must parse it itself.
     */
    @SerializedName("abilityRadarData")
    private String abilityRadarData;

    @SerializedName("strategyAnalysis")
    private String strategyAnalysis;

    @SerializedName("threeDayPlan")
    private String threeDayPlan;

    @SerializedName("fullDiagnosisReport")
    private String fullDiagnosisReport;

    /**
     * createdAt and updatedAt are plain strings; nothing here sets or refreshes them when other
     * fields change.
     */
    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * Gson uses this constructor, and since no field has an initializer, every absent key stays
     * null.
     */
    public UserDiagnosis() {
    }

    /**
     * Values are stored as given, so passing null for dailyStudyHours or any other argument leaves
     * that field null.
     */
    public UserDiagnosis(Long userId, String targetPosition, String studyLevel, Integer dailyStudyHours, String examDate) {
        this.userId = userId;
        this.targetPosition = targetPosition;
        this.studyLevel = studyLevel;
        this.dailyStudyHours = dailyStudyHours;
        this.examDate = examDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(String targetPosition) {
        this.targetPosition = targetPosition;
    }

    public String getStudyLevel() {
        return studyLevel;
    }

    public void setStudyLevel(String studyLevel) {
        this.studyLevel = studyLevel;
    }

    public String getMajorBackground() {
        return majorBackground;
    }

    public void setMajorBackground(String majorBackground) {
        this.majorBackground = majorBackground;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Integer getDailyStudyHours() {
        return dailyStudyHours;
    }

    public void setDailyStudyHours(Integer dailyStudyHours) {
        this.dailyStudyHours = dailyStudyHours;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getWeakAreas() {
        return weakAreas;
    }

    public void setWeakAreas(String weakAreas) {
        this.weakAreas = weakAreas;
    }

    public Integer getCompetitivenessScore() {
        return competitivenessScore;
    }

    public void setCompetitivenessScore(Integer competitivenessScore) {
        this.competitivenessScore = competitivenessScore;
    }

    public Integer getPercentileRank() {
        return percentileRank;
    }

    public void setPercentileRank(Integer percentileRank) {
        this.percentileRank = percentileRank;
    }

    public String getAbilityRadarData() {
        return abilityRadarData;
    }

    public void setAbilityRadarData(String abilityRadarData) {
        this.abilityRadarData = abilityRadarData;
    }

    public String getStrategyAnalysis() {
        return strategyAnalysis;
    }

    public void setStrategyAnalysis(String strategyAnalysis) {
        this.strategyAnalysis = strategyAnalysis;
    }

    public String getThreeDayPlan() {
        return threeDayPlan;
    }

    public void setThreeDayPlan(String threeDayPlan) {
        this.threeDayPlan = threeDayPlan;
    }

    public String getFullDiagnosisReport() {
        return fullDiagnosisReport;
    }

    public void setFullDiagnosisReport(String fullDiagnosisReport) {
        this.fullDiagnosisReport = fullDiagnosisReport;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
