/*
 * Permission onboarding screen that lists four permissions in a RecyclerView and moves on once the
 * overlay permission is granted. The permissions list is shared with PermissionAdapter; it is
 * filled after the view is built and the adapter is then notified, and onResume notifies it again.
 * The Next button checks SYSTEM_ALERT_WINDOW through RequestPermissionsActivity. When it is
 * granted, the button records PERMISSIONS_FIRST_TIME as true, applies ad preference defaults and
 * opens theme selection or the main screen based on theme_colors; otherwise it records false and
 * asks for another permission.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.activities.SelectThemeActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Permission;
import de.zalmenex.lifeslide.adapters.PermissionAdapter;
import de.zalmenex.lifeslide.core.PreferenceEditors;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public final class RequestPermissionsFragment extends Fragment {

  private RecyclerView recyclerView;
  /**
   * The adapter gets this list by reference, so it must be changed in place and followed by
   * notifyDataSetChanged.
   */
  ArrayList<Permission> permissions = new ArrayList<>();
  PermissionAdapter adapter;
  private TextView infoText;
  private FancyButton nextButton;
  Activity activity;

  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    final View view =
        inflater.inflate(R.layout.fragment_request_permissions, container,
            false);

    this.activity = this.getActivity();
    this.adapter = new PermissionAdapter(this, this.permissions);

    this.recyclerView = view.findViewById(R.id.recycler_view);
    this.recyclerView.setHasFixedSize(true);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    this.recyclerView.setLayoutManager(layoutManager);
    this.recyclerView.setAdapter(this.adapter);

    this.infoText = view.findViewById(R.id.info);
    this.nextButton = view.findViewById(R.id.next);

    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (RequestPermissionsActivity
            .isPermissionGranted(activity,
                Manifest.permission.SYSTEM_ALERT_WINDOW)) {

          PreferenceEditors.getPermissionsEditor(activity)
              .putBoolean("PERMISSIONS_FIRST_TIME", true).commit();

          // With readAgain set to false, the pref_ads defaults are written only if they were not
          // applied before, so existing choices are kept.
          PreferenceManager.setDefaultValues(activity, R.xml.pref_ads, false);

          // The value defaults to "0" when the preference is unset, which leads to theme
          // selection; any other number, such as "2", goes straight to MainActivity. A non-numeric
          // stored value makes parseInt throw.
          int selectedTheme = Integer.parseInt(PreferenceManager
              .getDefaultSharedPreferences(getContext())
              .getString("theme_colors", "0"));

          Intent intent = null;

          switch (selectedTheme){
            case 0:
              intent = new Intent(activity, SelectThemeActivity.class);
              break;
            default:
              intent = new Intent(activity, MainActivity.class);
              break;
          }

          startActivity(intent);
          // The host is finished after the next activity is started, so this screen is not left
          // behind it.
          activity.finish();
        } else {

          PreferenceEditors.getPermissionsEditor(activity)
              .putBoolean("PERMISSIONS_FIRST_TIME", false).commit();

          // From API 23 (M) on, the storage write permission is requested; on older versions the
          // overlay permission is requested instead.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          }else{
            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
          }

        }
      }
    });

    // onCreateView runs on the UI thread, so runOnUiThread runs this block at once instead of
    // posting it.
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final boolean refresData = true;

        // The list is cleared first because the field outlives the view; rebuilding the view would
        // otherwise add the four entries again.
        permissions.clear();
        permissions.add(new Permission(
            getString(R.string.fragment_request_permissions_files),
            getString(R.string.fragment_request_permissions_files_text),
            Manifest.permission.WRITE_EXTERNAL_STORAGE));
        permissions.add(new Permission(
                getString(R.string.fragment_request_permissions_files),
                getString(R.string.fragment_request_permissions_files_text_read),
                Manifest.permission.READ_EXTERNAL_STORAGE));
        permissions.add(new Permission(
            getString(R.string.fragment_request_permissions_gps),
            getString(R.string.fragment_request_permissions_gps_text),
            Manifest.permission.ACCESS_FINE_LOCATION));
        permissions.add(new Permission(
            getString(R.string.fragment_request_permissions_windows),
            getString(R.string.fragment_request_permissions_window_text),
            Manifest.permission.SYSTEM_ALERT_WINDOW));

        RequestPermissionsFragment.this.adapter.notifyDataSetChanged();

        if (!refresData) {
          ((ResultCallbacks) activity).onRefresh();
        }
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    this.activity = this.getActivity();

    // The adapter exists only after onCreateView has run. When it does, every row is rebound on
    // resume, for example after the user returns from a permission prompt.
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }

    /**
     * The body is empty, so nothing is put into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }
}
