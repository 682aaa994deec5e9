package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read-only Gson model with getters only. It is also stored as JSON in SharedPreferences, so every
 * field survives that round trip; absent keys stay null.
 */
public class User {
    @SerializedName("id")
    private Long id;
    @SerializedName("username")
    private String username;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;

    public Long getId() { return id; }

    public String getUsername() { return username; }

    public String getNickname() { return nickname; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }
}
