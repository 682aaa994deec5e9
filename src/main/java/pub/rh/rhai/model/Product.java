package pub.rh.rhai.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Read-only Gson model of a product. Prices are BigDecimal, so Gson keeps the decimal as sent.
 */
public class Product {
    @SerializedName("productName")
    private String productName;
    @SerializedName("price")
    private BigDecimal price;
    @SerializedName("originalPrice")
    private BigDecimal originalPrice;
    /**
     * How many full plans are under way, shown as social proof.
     */
    @SerializedName("fullPlanCount")
    private Integer fullPlanCount;

    public String getProductName() { return productName; }

    public BigDecimal getPrice() { return price; }

    public BigDecimal getOriginalPrice() { return originalPrice; }

    public Integer getFullPlanCount() { return fullPlanCount; }
}
