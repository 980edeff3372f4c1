/*
 * One page of an intro pager that explains a permission step and asks for it: location, phone
 * state, drawing over other apps, or an autostart settings screen. The first page is explanation
 * only, and the last page offers to stop asking. position indexes four parallel resource arrays,
 * and the title id at that index decides which request a tap runs. When a page becomes visible,
 * its step is stored in the PadresCebadas application as the pending permission; onCreate reads it
 * back, visible pages request it, and onDestroy resets it to 0. A granted location permission
 * starts LocationUpdater, whose fixes land in PadresCebadas.lastLocation.
 */
package brivato.biblia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationUpdater.Listener {

    /**
     * Index i in all four arrays describes slide i, so a new slide must be added to each array in
     * the same order.
     */
    private static final int[] titleResIds = new int[] {
            R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title,
            R.string.overlay_title, R.string.autostart_title, R.string.finish_title
    };

    private static final int[] descResIds = new int[] {
            R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc,
            R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc
    };

    private static final int[] iconResIds = new int[] {
            R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state,
            R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked
    };

    private static final int[] backgroundResIds = new int[] {
            R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg
    };

    /**
     * Index into the resource arrays, taken from the slider-position argument; 0 is the intro
     * slide.
     */
    private int position;
    private LocationUpdater locationHelper;
    /**
     * Title resource id of the step to request when a page becomes visible, copied from the
     * application in onCreate; 0 matches no step.
     */
    private int pendingRequest = 0;
    private final Analytics analytics = Analytics.cconocesDespues;
    private final AppUtils app = AppUtils.cconocesDespues;

    private Context context;
    private SharedPreferences prefs;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable pendingRunnable;

    /**
     * Arguments carry the slide index, so the framework can rebuild the fragment on the same page.
     */
    public static SliderFragment newInstance(int position, int quantity) {
        SliderFragment sliderFragment =  new SliderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        sliderFragment.setArguments(bundle);
        return sliderFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls back onPermissionsGranted or onPermissionsDenied with the same
        // request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Permissions granted
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Codes match requestLocationPermission (25) and requestPhoneStatePermission (35).
        switch (requestCode) {
            case 25:
                // With the permission now held, this call takes its granted branch and starts
                // location updates.
                requestLocationPermission();
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    // Permissions denied
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        // The toast shows for any denied code, including codes not listed above.
        Toast.makeText(context, getResources().getText(R.string.no_permission_alert), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocation(LocationResult locationResult) {
        if (locationResult != null) {
            // LocationUpdater stores the same fix again after this returns.
            PadresCebadas.lastLocation = locationResult.getLastLocation();
        }
    }

    private void requestLocationPermission() {
        // Only coarse location is checked and requested, and request code 25 routes the result to
        // the callbacks above.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationUpdater.getInstance();
            locationHelper.startUpdates(context, this);
        } else {
            EasyPermissions.requestPermissions(app.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    private void requestPhoneStatePermission() {
        // When the permission is already held this does nothing, so repeated taps ask only once.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(app.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result is treated as the overlay check: from API 23, a toast warns if
        // drawing over other apps is still not allowed. Earlier versions get no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, getResources().getText(R.string.no_permission_alert), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper != null) {
            // Updates therefore run only while this page is started; requestLocationPermission
            // starts them again.
            locationHelper.stopUpdates();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no context is attached yet, prefs stays null; the later writes to prefs check for
        // that.
        context = getContext();
        if (context != null) {
            prefs = app.getPreferences(context);
        }
        // The cast requires the application class to be PadresCebadas.
        pendingRequest = ((PadresCebadas)requireActivity().getApplication()).getPendingPermission();
        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aechaduras_obra, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // position must be 0 to 5, or these array reads throw ArrayIndexOutOfBoundsException.
        view.setBackground(requireActivity().getDrawable(backgroundResIds[position]));
        TextView title = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.logoIcon);
        title.setText(titleResIds[position]);
        description.setText(descResIds[position]);
        image.setImageResource(iconResIds[position]);
        final TextView allowButton = view.findViewById(R.id.allowButton);
        if (allowButton != null) {
            // The button is hidden on the intro slide and relabelled on the finish slide; the
            // other slides keep the layout's text and ask for their step.
            if (titleResIds[position] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (titleResIds[position] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));

            }
        }
        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text decides the action, so on the finish slide the button opens a
                    // confirmation instead of a request.
                    if (allowButton.getText().toString().equals(context.getText(R.string.never_permission).toString())) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        dialogBuilder.setTitle(context.getString(R.string.are_you_sure));
                        dialogBuilder.setMessage(context.getString(R.string.never_permission_body));
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (prefs != null) {
                                    // Only the confirm button stores neverPermissions = true; the
                                    // negative button just closes the dialog.
                                    prefs.edit().putBoolean("neverPermissions", true).apply();
                                }
                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });
                        dialogBuilder.setNegativeButton(context.getString(R.string.exit_no), null);
                        dialogBuilder.show();
                    } else {
                        requestPermissionAt(position);
                    }
                }
            });
        }

        // The icon requests the same step as the allow button. On the intro and finish slides no
        // case matches, so a tap does nothing.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionAt(position);
            }
        });
    }

    /**
     * Dispatches on the slide's title id; the intro and finish titles match no case.
     */
    public void requestPermissionAt(int position) {
        handler.removeCallbacks(pendingRunnable);
        switch (titleResIds[position]) {
            case R.string.autostart_title:
                //Open the first autostart settings screen that exists on this device
                for(Intent intent: app.autostartIntents) {
                    // resolveActivity returns null for an intent that no installed activity
                    // handles. So only the first resolvable entry is started, and if none
                    // resolves, nothing is stored.
                    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(intent);
                        if (prefs != null) {
                            // The visit is recorded twice: as an int in the app preferences and as
                            // a boolean in the default preferences.
                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                // The event is logged only when requestOverlayPermission returns true.
                if (app.requestOverlayPermission(context, this)) {
                    analytics.logEvent(context, "Permission", "Overlay", "Granted");
                }
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pendingRunnable);
        // Clearing the application value too means a page created later starts with nothing
        // pending.
        pendingRequest = 0;
        ((PadresCebadas) requireActivity().getApplication()).setPendingPermission(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && position > 0) {
            handlePermissionCase(this.pendingRequest);
            switch (titleResIds[position]) {
                case R.string.phone_state_title:
                    ((PadresCebadas) requireActivity().getApplication()).setPendingPermission(R.string.phone_state_title);
                    break;
                case R.string.location_title:
                    ((PadresCebadas) requireActivity().getApplication()).setPendingPermission(R.string.location_title);
                    break;
                case R.string.overlay_title:
                    ((PadresCebadas) requireActivity().getApplication()).setPendingPermission(R.string.overlay_title);
                    break;
                case R.string.autostart_title:
                    ((PadresCebadas) requireActivity().getApplication()).setPendingPermission(R.string.autostart_title);
                    break;
            }
        }
    }

    /**
     * Matches requestPermissionAt for a given title id, but does not clear handler callbacks or
     * log the overlay grant; 0 or any other id does nothing.
     */
    private void handlePermissionCase(final int titleResId) {
        switch (titleResId) {
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.overlay_title:
                app.requestOverlayPermission(context, this);
                break;
            case R.string.autostart_title:
                //Open the first autostart settings screen that exists on this device
                for(Intent intent: app.autostartIntents) {
                    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(intent);
                        if (prefs != null) {
                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    private static class  WeakHandler extends Handler {

        public WeakHandler(SliderFragment sliderFragment) {
            new WeakReference<SliderFragment>(sliderFragment);
        }
    }
}
