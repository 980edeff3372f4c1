package brivato.biblia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Single-instance enum with the app's preferences, permission and formatting helpers.
 */
public enum AppUtils {

    cconocesDespues;

    private static final int OVERLAY_REQUEST = 45;
    /** Verse format that shows the words added by the translators without their brackets. */
    private static final int FORMAT_PLAIN = 0;

    /**
     * Autostart settings screens of the makers that hide them, in the order they are tried.
     */
    public final Intent[] autostartIntents = {
            autostart("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            autostart("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            autostart("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            autostart("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            autostart("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            autostart("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
    };

    private static Intent autostart(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("biblia", Context.MODE_PRIVATE);
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String... perms) {
        return new PermissionRequest.Builder(fragment, requestCode, perms)
                .setRationale(context.getString(R.string.permissions_desc))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * Returns true when overlays are already allowed; otherwise opens this package's overlay
     * settings for a result and returns false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            fragment.startActivityForResult(intent, OVERLAY_REQUEST);
            return false;
        }
        return true;
    }

    public boolean isAnalyticsAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_analytics", true);
    }

    public int getVerseFormat(Context context) {
        return getPreferences(context).getInt("verseFormat", FORMAT_PLAIN);
    }

    /**
     * Words added by the translators are stored in square brackets; the plain format drops the
     * brackets, any other format keeps the text as stored.
     */
    public String formatVerseText(String text, int format) {
        if (format == FORMAT_PLAIN) {
            return text.replace("[", "").replace("]", "");
        }
        return text;
    }

    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
