/*
 * Request body pairing a list of module settings with a regenerate flag, serialized by Gson under
 * the SerializedName keys.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModulePriorityUpdateRequest {
    @SerializedName("modules")
    private List<ModulePriorityItem> modules = new ArrayList<>();

    /**
     * Stays true when the no-arg constructor is used.
     */
    @SerializedName("regenerate")
    private Boolean regenerate = true;

    public ModulePriorityUpdateRequest() {}

    /**
     * Stores the given list reference as it is, so later edits to that list show up in the
     * request; the boolean is boxed, so regenerate is never null after this constructor.
     */
    public ModulePriorityUpdateRequest(List<ModulePriorityItem> modules, boolean regenerate) {
        this.modules = modules;
        this.regenerate = regenerate;
    }

    public List<ModulePriorityItem> getModules() {
        return modules;
    }

    public void setModules(List<ModulePriorityItem> modules) {
        this.modules = modules;
    }

    public Boolean getRegenerate() {
        return regenerate;
    }

    public void setRegenerate(Boolean regenerate) {
        this.regenerate = regenerate;
    }
}
