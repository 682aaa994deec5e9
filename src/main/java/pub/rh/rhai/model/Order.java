package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Read-only Gson model of an order. createdAt stays the raw string sent.
 */
public class Order {
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("productName")
    private String productName;
    @SerializedName("amount")
    private BigDecimal amount;
    /**
     * ALIPAY or WECHAT.
     */
    @SerializedName("paymentMethod")
    private String paymentMethod;
    /**
     * The parameters the payment SDK needs. Gson reads JSON numbers in this map as Double.
     */
    @SerializedName("paymentParams")
    private Map<String, Object> paymentParams;
    /**
     * PAID once paid; any other value counts as not paid.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("createdAt")
    private String createdAt;

    public String getOrderNo() { return orderNo; }

    public String getProductName() { return productName; }

    public BigDecimal getAmount() { return amount; }

    public String getPaymentMethod() { return paymentMethod; }

    public Map<String, Object> getPaymentParams() { return paymentParams; }

    public String getStatus() { return status; }

    public String getCreatedAt() { return createdAt; }
}
