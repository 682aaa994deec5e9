package pub.rh.rhai.network;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON envelope of every reply: {"code":200,"message":"...","data":...}. Only code 200 counts as
 * success; data is null when the key is absent. Gson also reads it from an error body.
 */
public class ApiResponse<T> {
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public boolean isSuccess() { return code != null && code == 200; }

    public String getMessage() { return message; }

    public T getData() { return data; }
}
