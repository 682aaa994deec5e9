/*
 * Describes one study module's ordering settings, read from and sent back as JSON through Gson.
 * getWeightLabel reduces enabled and weight to one of four labels, and cycleWeight steps an item
 * through those same states in a fixed loop, so a caller can change a module one step per call and
 * show the new label.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

public class ModulePriorityItem {
    @SerializedName("moduleKey")
    private String moduleKey;

    /**
     * Gson calls the no-arg constructor, so these defaults remain when a key is absent, though an
     * explicit JSON null overrides them.
     */
    @SerializedName("priority")
    private Integer priority = 1;

    @SerializedName("weight")
    private Integer weight = 1;

    @SerializedName("enabled")
    private Boolean enabled = true;

    @SerializedName("displayName")
    private String displayName;

    public ModulePriorityItem() {}

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getDisplayName() {
        // Falls back to moduleKey when no display name is set or it is empty; the result is still
        // null if both are missing.
        return displayName == null || displayName.isEmpty() ? moduleKey : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A null enabled counts as enabled and a null weight as 1; weight 2 gets the same normal label
     * as 1.
     */
    public String getWeightLabel() {
        if (enabled != null && !enabled) {
            return "暂不学";
        }
        int safeWeight = weight != null ? weight : 1;
        if (safeWeight >= 3) {
            return "优先";
        }
        if (safeWeight <= 0) {
            return "延后";
        }
        return "正常";
    }

    /**
     * Disabled goes to enabled with weight 3, weight 3 or more goes to 1, 1 goes to 0, and
     * anything else (0, 2 or negative) goes to disabled with weight 0. Starting from weight 3, the
     * labels step through 优先, 正常, 延后, 暂不学 and back to 优先.
     */
    public void cycleWeight() {
        if (enabled != null && !enabled) {
            enabled = true;
            weight = 3;
            return;
        }
        int safeWeight = weight != null ? weight : 1;
        if (safeWeight >= 3) {
            weight = 1;
        } else if (safeWeight == 1) {
            weight = 0;
        } else {
            enabled = false;
            weight = 0;
        }
    }
}
