/*
 * Holds Gson-decoded module priority settings for one plan: the per-module items, a suggested
 * order and a list of standard modules as plain strings. The lists start empty, so a missing key
 * yields an empty list rather than null, though an explicit JSON null still sets null.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModulePriorityResponse {
    @SerializedName("planId")
    private Long planId;

    @SerializedName("modules")
    private List<ModulePriorityItem> modules = new ArrayList<>();

    @SerializedName("suggestedOrder")
    private List<String> suggestedOrder = new ArrayList<>();

    @SerializedName("standardModules")
    private List<String> standardModules = new ArrayList<>();

    public Long getPlanId() {
        return planId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<ModulePriorityItem> getModules() {
        return modules;
    }

    public void setModules(List<ModulePriorityItem> modules) {
        this.modules = modules;
    }

    public List<String> getSuggestedOrder() {
        return suggestedOrder;
    }

    public List<String> getStandardModules() {
        return standardModules;
    }
}
