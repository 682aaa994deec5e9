package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model of a major. A null parentId marks a top-level major, whose children are
 * loaded by its id.
 */
public class Major {
    @SerializedName("id")
    private Long id;
    @SerializedName("parentId")
    private Long parentId;
    @SerializedName("majorName")
    private String majorName;

    public Long getId() { return id; }

    public Long getParentId() { return parentId; }

    public String getMajorName() { return majorName; }
}
