/*
 * Feeds a RecyclerView with learning materials, drawing each one as a row with title, description
 * and category, and reports taps through OnItemClickListener. updateMaterials replaces the whole
 * backing list and redraws all rows; each view holder keeps the listener it was given when it was
 * created.
 */
package pub.rh.rhai.ui.learningresource;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pub.rh.rhai.R;
import pub.rh.rhai.model.LearningMaterial;

public class LearningMaterialAdapter extends RecyclerView.Adapter<LearningMaterialAdapter.MaterialViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(LearningMaterial material);
    }

    /**
     * Starts as an empty list, so getItemCount returns 0 before the first update.
     */
    private List<LearningMaterial> materials = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * The listener is handed to view holders only when they are created, so it must be set before
     * the adapter is attached; holders made earlier keep the old listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateMaterials(List<LearningMaterial> newMaterials) {
        // A null argument clears the list, and a non-null one is copied into a new ArrayList, so
        // later changes to the caller's list do not reach the adapter until the next update.
        if (newMaterials == null) {
            this.materials = new ArrayList<>();
        } else {
            this.materials = new ArrayList<>(newMaterials);
        }
        // Every row is rebound, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_learning_material, parent, false);
        return new MaterialViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        LearningMaterial material = materials.get(position);
        holder.bind(material);
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    static class MaterialViewHolder extends RecyclerView.ViewHolder {
        private final TextView textMaterialTitle;
        private final TextView textMaterialDescription;
        private final TextView textCategory;
        private final OnItemClickListener listener;

        MaterialViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            textMaterialTitle = itemView.findViewById(R.id.text_material_title);
            textMaterialDescription = itemView.findViewById(R.id.text_material_description);
            textCategory = itemView.findViewById(R.id.text_category);
        }

        void bind(LearningMaterial material) {
            // Empty or null fields fall back to fixed placeholder text, so a material with no
            // category shows the uncategorized label instead of a blank view.
            textMaterialTitle.setText(TextUtils.isEmpty(material.getMaterialTitle()) ? "资料" : material.getMaterialTitle());
            textMaterialDescription.setText(TextUtils.isEmpty(material.getMaterialDescription()) ? "资料描述" : material.getMaterialDescription());
            textCategory.setText(TextUtils.isEmpty(material.getCategory()) ? "未分类" : material.getCategory());

            // The click handler is reset on every bind, so a recycled row reports the material it
            // currently shows and not the one it showed before.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(material);
                }
            });
        }
    }
}
