/*
 * Shows permission entries, each row with a title, a description and an icon. onCreateViewHolder
 * inflates item_permission into a PermissionViewHolder, and onBindViewHolder fills it from the
 * list entry at the position. The icon resource comes from
 * RequestPermissionsActivity.getPermissionIcon, called with the fragment's context and that
 * entry's permission value.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Permission;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for permissions
 */
public final class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only for its context when each row's icon is resolved.
     */
    private Fragment fragment;
    /**
     * Kept by reference; getItemCount reads its size on each call, so the caller must notify the
     * adapter after changing it.
     */
    private ArrayList<Permission> permissions;

    /**
     * Public constructor for this PermissionAdapter object
     */
    public PermissionAdapter(Fragment fragment, ArrayList<Permission> permissions) {
        this.fragment = fragment;
        this.permissions = permissions;
    }

    /**
     * Binds contents onto recycler's view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((PermissionViewHolder) holder).titleView.setText(permissions.get(position).getTitle());
        ((PermissionViewHolder) holder).descriptionView.setText(permissions.get(position).getDescription());
        ((PermissionViewHolder) holder).iconView.setImageResource(RequestPermissionsActivity.getPermissionIcon(fragment.getContext(), permissions.get(position).getPermission()));
    }

    /**
     * Returns the amount of permissions displayed
     */
    @Override
    public final int getItemCount() {
        return permissions.size();
    }

    /**
     * Returns a new view holder from a specific parent into which this permission view will be added
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the view itself, and the parent only
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new PermissionViewHolder(itemView);
    }

    /**
     * ViewHolder for PermissionAdapter
     */
    static final class PermissionViewHolder extends BaseViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView descriptionView;
        private ImageView iconView;

        /**
         * Public constructor for this PermissionViewHolder object
         */
        public PermissionViewHolder(final View view) {
            super(view);

            // Views are looked up once per holder. Every bind overwrites all three, so recycled
            // rows carry nothing over.
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.descriptionView = (TextView) view.findViewById(R.id.description);
            this.iconView = (ImageView) view.findViewById(R.id.icon);

            this.rootView = view;
        }
    }
}
