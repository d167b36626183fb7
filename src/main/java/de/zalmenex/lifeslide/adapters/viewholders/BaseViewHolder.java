package de.zalmenex.lifeslide.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The BaseViewHolder is a class which extends the default RecyclerView.ViewHolder.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses hand their item view straight to RecyclerView.ViewHolder.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
