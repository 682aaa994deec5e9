/*
 * Holds and displays the ordered, editable list of module priority items for the priority screen.
 * setItems and moveItem change the private list and then call renumber, so after either call each
 * item's priority equals its position plus one. Each row shows that position, the module name and
 * a weight chip whose color follows the weight label. Tapping the chip cycles the item's weight.
 * TouchHelperCallback turns vertical drags into moveItem calls, and the drag handle starts a drag
 * through OnStartDragListener.
 */
package pub.rh.rhai.ui.plan;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.ModulePriorityItem;

public class ModulePriorityAdapter extends RecyclerView.Adapter<ModulePriorityAdapter.VH> {

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * setItems copies from its argument and getItems hands out a new list, so the order changes
     * only through this class. The item objects themselves are shared with callers.
     */
    private final List<ModulePriorityItem> items = new ArrayList<>();
    private OnStartDragListener dragListener;

    public void setDragListener(OnStartDragListener l) {
        this.dragListener = l;
    }

    public void setItems(List<ModulePriorityItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        renumber();
        notifyDataSetChanged();
    }

    public List<ModulePriorityItem> getItems() {
        return new ArrayList<>(items);
    }

    public void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) return;
        // When a drag crosses into the next row, a swap gives the same order as a move.
        Collections.swap(items, from, to);
        renumber();
        notifyItemMoved(from, to);
        // Both rows are rebound because renumber changed their shown index. notifyItemMoved alone
        // only animates the position change.
        notifyItemChanged(from);
        notifyItemChanged(to);
    }

    private void renumber() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPriority(i + 1);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_priority, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ModulePriorityItem item = items.get(position);
        // The shown index comes from the position rather than the stored priority, and renumber
        // keeps the two equal.
        holder.index.setText(String.valueOf(position + 1));
        holder.name.setText(item.getDisplayName());

        holder.chip.setText(item.getWeightLabel());
        String weightLabel = item.getWeightLabel();
        int color;
        if ("优先".equals(weightLabel)) {
            color = Color.parseColor("#1565C0");
        } else if ("延后".equals(weightLabel)) {
            color = Color.parseColor("#F9A825");
        } else if ("暂不学".equals(weightLabel)) {
            color = Color.parseColor("#9E9E9E");
        } else {
            color = Color.parseColor("#43A047");
        }
        // The chip background uses the same hue at alpha 40 of 255, giving a light tint under
        // full-color text.
        ColorStateList bg = ColorStateList.valueOf(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)));
        holder.chip.setChipBackgroundColor(bg);
        holder.chip.setTextColor(color);

        // The position is read at click time because the row may have moved since it was bound.
        // With no current position, the click is ignored.
        holder.chip.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            items.get(pos).cycleWeight();
            notifyItemChanged(pos);
        });

        // Only ACTION_DOWN starts the drag, so one touch starts it once. Returning false leaves
        // the touch for other handlers.
        holder.dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                dragListener.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView dragHandle;
        final TextView index;
        final TextView name;
        final Chip chip;

        VH(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.icon_drag);
            index = itemView.findViewById(R.id.text_priority_index);
            name = itemView.findViewById(R.id.text_module_name);
            chip = itemView.findViewById(R.id.chip_weight);
        }
    }

    public static class TouchHelperCallback extends ItemTouchHelper.Callback {
        private final ModulePriorityAdapter adapter;

        public TouchHelperCallback(ModulePriorityAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * A long press anywhere on a row also starts a drag, in addition to the handle.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed, and no swipe directions are set.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move was applied. A position of NO_POSITION
            // (-1) is ignored by moveItem's bounds check.
            adapter.moveItem(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // not used
        }
    }
}
