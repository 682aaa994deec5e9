package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model. The token is kept exactly as sent; callers add the "Bearer " prefix.
 */
public class LoginResponse {
    @SerializedName("token")
    private String token;
    @SerializedName("user")
    private User user;

    public String getToken() { return token; }

    public User getUser() { return user; }
}
