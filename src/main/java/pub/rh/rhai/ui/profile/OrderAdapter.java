/*
 * Binds a list of Order objects to item_order rows through view binding. updateOrders replaces the
 * adapter's own copy and refreshes every row, and getItemCount reports the copy's size.
 * onBindViewHolder fills one row per order, turning null fields into empty text and status codes
 * into labels through statusText.
 */
package pub.rh.rhai.ui.profile;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pub.rh.rhai.databinding.ItemOrderBinding;
import pub.rh.rhai.model.Order;

/**
 * Shows each order's product, number, time, amount and status through item_order.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private List<Order> orders = new ArrayList<>();

    /** Copies the list (null clears it) and rebinds every row. */
    public void updateOrders(List<Order> newOrders) {
        // Because the list is copied, later changes to the caller's list do not reach the rows
        // until updateOrders is called again.
        orders = newOrders == null ? new ArrayList<>() : new ArrayList<>(newOrders);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder(ItemOrderBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        ItemOrderBinding b = holder.binding;
        // Null fields become empty strings, so labels such as "订单号：" still show, with nothing
        // after them.
        b.textProductName.setText(order.getProductName() != null ? order.getProductName() : "");
        b.textOrderNo.setText("订单号：" + (order.getOrderNo() != null ? order.getOrderNo() : ""));
        b.textOrderTime.setText("下单时间：" + (order.getCreatedAt() != null ? order.getCreatedAt() : ""));
        // The amount is shown with two decimals: 19.9 becomes "¥19.90". A null amount leaves the
        // field empty.
        b.textOrderAmount.setText(order.getAmount() != null
                ? String.format("¥%.2f", order.getAmount().doubleValue()) : "");
        b.textOrderStatus.setText(statusText(order.getStatus()));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /** PAID and UNPAID are shown in Chinese; any other status as the server sent it. */
    private static String statusText(String status) {
        if ("PAID".equals(status)) return "已支付";
        if ("UNPAID".equals(status)) return "待支付";
        return status != null ? status : "";
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        final ItemOrderBinding binding;

        OrderViewHolder(ItemOrderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
