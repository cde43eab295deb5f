/*
 * Shows a screen that explains the storage, phone and location permissions, then asks for each
 * missing one in turn after Next is tapped, and finishes with a result for the caller. Next
 * disables itself and starts handleNextMissingRequiredPermission, which asks PermissionsValidator
 * for the first missing required permission not yet asked here. Each answer comes back through
 * onRequestPermissionsResult, which records the permission and asks for the next one. The optional
 * phase follows the same pattern. Once nothing is left to ask, handlePermissionRequestsCompleted
 * checks the required set again, from scratch, and sets RESULT_OK or RESULT_CANCELED.
 */
package eu.lanmetix.missionplanner.permissions;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eu.lanmetix.missionplanner.MainActivity;
import eu.lanmetix.missionplanner.MainApplication;
import eu.lanmetix.missionplanner.R;
import eu.lanmetix.missionplanner.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {
    public static final String TAG = "PermissionsActivity";

    public static final int REQUEST_CODE_FOR_PERMISSIONS = 669;
    /**
     * Request codes that tell onRequestPermissionsResult which chain, required or optional, an
     * answer belongs to, and so which list to record it in and which handler to call next.
     */
    public static final int REQUIRED_PERMISSION_REQUEST = 100;
    public static final int OPTIONAL_PERMISSION_REQUEST = 200;

    LinearLayout mPermissionList;
    /**
     * Permissions already asked in this activity instance, granted or denied, passed to
     * PermissionsValidator as the ignore list. Without them a denied permission would be returned
     * again as the next missing one, and the same request would repeat with no end. The lists are
     * not saved in the Bundle, so a recreated activity starts with them empty.
     */
    private final List<String> mRequestedRequiredPermissions = new ArrayList<>();
    private final List<String> mRequestedOptionalPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape for large screens, portrait otherwise
        if (MainActivity.isAllowedToSetOrientation(getTheme())) {
            if (getResources().getBoolean(R.bool.isLargeScreen)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        SharedPreferencesManager.setIsRunningHiddenRestart(false);

        setContentView(R.layout.activity_permissions);
        // Must come after setContentView, because fillAllPermissionList looks up
        // R.id.permissionList and R.id.next in that layout.
        fillAllPermissionList();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Builds the explanation list in this order: intro text, spacing, required header, storage,
     * phone, spacing, recommended header, location. These views are only text. The permissions
     * actually requested come from the arrays in PermissionsValidator.
     */
    private void fillAllPermissionList() {
        mPermissionList = findViewById(R.id.permissionList);

        // Prologue
        TextView permissionExplanationPrelude = new TextView(this);
        permissionExplanationPrelude.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.permission_explanation_text_size));
        permissionExplanationPrelude.setText(getString(R.string.permission_intro));
        mPermissionList.addView(permissionExplanationPrelude);
        mPermissionList.addView(addSpacing((int) getResources().getDimension(R.dimen.activity_vertical_margin)));

        // Required
        mPermissionList.addView(addHeader(getString(R.string.permission_required)));
        // SDK_INT > Q means API 30 and above, the same test getNextMissingRequiredPermission uses
        // to add READ_EXTERNAL_STORAGE. Keeping the two tests alike keeps the storage text in line
        // with what is really asked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mPermissionList.addView(addPermission(getString(R.string.permission_storage), getString(R.string.android_permission_storage_explanation_a11)));
        } else {
            mPermissionList.addView(addPermission(getString(R.string.permission_storage), getString(R.string.permission_storage_explanation)));
        }
        mPermissionList.addView(addPermission(getString(R.string.permission_phone), getString(R.string.permission_phone_explanation)));

        // Optional
        mPermissionList.addView(addSpacing((int) getResources().getDimension(R.dimen.activity_vertical_margin)));
        mPermissionList.addView(addHeader(getString(R.string.permission_recommended)));
        mPermissionList.addView(addPermission(getString(R.string.permission_location), getString(R.string.permission_location_explanation)));

        // Setup the button click event handler
        findViewById(R.id.next).setOnClickListener((ClickedView) -> {
            // Disabled so a second tap cannot start a second request chain while one is running.
            // It is turned back on only when a request returns empty arrays.
            ClickedView.setEnabled(false);
            handleNextMissingRequiredPermission();
        });
    }

    /**
     * Returns a bold, black header whose text is upper-cased with the default locale. The caller
     * adds it to the list.
     */
    private View addHeader(String language) {
        TextView header = new TextView(this);
        header.setText(language.toUpperCase());
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(Color.BLACK);
        header.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.permission_header_text_size));
        return header;
    }

    /**
     * The text is "name: explanation", with a bold span from 0 up to the first colon. For example,
     * "Phone: needed for..." bolds characters 0 to 5. indexOf always finds a colon, at the latest
     * the one added here, so endC is never -1. If the name itself holds a colon, only the part
     * before it turns bold.
     */
    private View addPermission(String permission, String permissionExplanation) {
        TextView explanation = new TextView(this);
        explanation.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.permission_explanation_text_size));
        Spannable sb = new SpannableString(permission + ": " + permissionExplanation);
        final int endC = sb.toString().indexOf(":");
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, endC, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        explanation.setText(sb);

        return explanation;
    }

    /**
     * A full-width Space whose height is spacingPx pixels. Callers cast getDimension to int, which
     * drops any fraction.
     */
    private View addSpacing(int spacingPx) {
        Space space = new Space(this);
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacingPx));
        return space;
    }

    @Override
    public void onBackPressed() {
        // By default this finishes the activity without setResult, so the caller gets
        // RESULT_CANCELED. PermissionsValidator.handleResult then calls setKillApplication.
        super.onBackPressed();
        MainApplication.getInstance().hideApplication();
    }

    private void handleNextMissingRequiredPermission(){
        String nextMissingRequiredPermission = PermissionsValidator.getNextMissingRequiredPermission(getBaseContext(), mRequestedRequiredPermissions);
        if(nextMissingRequiredPermission != null){
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{nextMissingRequiredPermission},
                    REQUIRED_PERMISSION_REQUEST);
        } else{
            // Reached once every required permission is either granted or already asked, even if
            // some were denied. The optional phase still runs, and the final check in
            // handlePermissionRequestsCompleted catches any denied required permission.
            handleNextMissingOptionalPermission();
        }
    }

    private void handleNextMissingOptionalPermission(){
        String nextMissingOptionalPermission = PermissionsValidator.getNextMissingOptionalPermission(getBaseContext(), mRequestedOptionalPermissions);
        if(nextMissingOptionalPermission != null){
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{nextMissingOptionalPermission},
                    OPTIONAL_PERMISSION_REQUEST);

            // Remember that the optional permissions were asked for
            SharedPreferencesManager.setOptionalPermissionsRequested(true);
        } else{
            handlePermissionRequestsCompleted();
        }
    }

    private void handlePermissionRequestsCompleted(){
        // Uses an empty ignore list, so any required permission that was asked and denied counts
        // as missing again. The dialog cannot be cancelled, so its OK button is the only way out:
        // it sets RESULT_CANCELED and finishes.
        String nextMissingRequiredPermission = PermissionsValidator.getNextMissingRequiredPermission(getBaseContext(), new ArrayList<>());
        if(nextMissingRequiredPermission != null){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.required_permissions_needed)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .setCancelable(false)
                    .show();
        } else{
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissions.length > 0 && grantResults.length > 0){
            Log.i(TAG,"Permission " + permissions[0] + " was " + (grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED ? "granted": "denied"));
        }

        // An interrupted request comes back with empty arrays: the user can start again with Next.
        if (permissions.length == 0) {
            findViewById(R.id.next).setEnabled(true);
            return;
        }
        switch(requestCode){
            case REQUIRED_PERMISSION_REQUEST:
                // Only one permission is sent per request, so permissions[0] is the one just
                // answered. It is recorded whether granted or denied, so the next lookup moves on.
                // An unknown request code matches no case and does nothing.
                mRequestedRequiredPermissions.add(permissions[0]);
                handleNextMissingRequiredPermission();
                break;
            case OPTIONAL_PERMISSION_REQUEST:
                mRequestedOptionalPermissions.add(permissions[0]);
                handleNextMissingOptionalPermission();
                break;
        }
    }
}
