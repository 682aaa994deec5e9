/*
 * Read-only holder for a plan's focus for the day, filled by Gson through reflection because there
 * are no setters; topModules starts empty, so a missing key gives an empty list.
 */
package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TodayFocusResponse {
    @SerializedName("planId")
    private Long planId;

    @SerializedName("todayFocus")
    private String todayFocus;

    @SerializedName("topModules")
    private List<String> topModules = new ArrayList<>();

    @SerializedName("message")
    private String message;

    public Long getPlanId() {
        return planId;
    }

    public String getTodayFocus() {
        return todayFocus;
    }

    public List<String> getTopModules() {
        return topModules;
    }

    public String getMessage() {
        return message;
    }
}
