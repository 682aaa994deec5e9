/*
 * Holds one study material as Gson decodes it, with each field filled from the JSON key named in
 * its annotation and left null when that key is absent.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a study material. Absent keys stay null.
 */
public class LearningMaterial {
    @SerializedName("id")
    private Long id;
    @SerializedName("materialTitle")
    private String materialTitle;
    @SerializedName("materialDescription")
    private String materialDescription;
    @SerializedName("category")
    private String category;
    /**
     * The material's text, which LearningMaterialDetailActivity shows.
     */
    @SerializedName("content")
    private String content;
    @SerializedName("isUsingDefaultContent")
    private Boolean isUsingDefaultContent;

    public Long getId() { return id; }

    public String getMaterialTitle() { return materialTitle; }

    public String getMaterialDescription() { return materialDescription; }

    public String getCategory() { return category; }

    public String getContent() { return content; }

    /**
     * Boxed and possibly null; test it with Boolean.TRUE.equals rather than unboxing it, which
     * would throw on a missing flag.
     */
    public Boolean getIsUsingDefaultContent() { return isUsingDefaultContent; }
}
