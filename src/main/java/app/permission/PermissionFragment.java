/*
 * Keeps one PublishSubject per permission name in mSubjects and answers each request through it.
 * The caller stores a subject with setSubject, then calls requestPermissions.
 * onRequestPermissionsResult then removes the subject, emits one Permission with the name, grant
 * and rationale flag, and completes it. A result whose subject was never stored is only logged.
 * isGranted and isRevoked check the current state without asking the user.
 */
package app.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.xt.callshow.excellentcolor.app.YCMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Headless fragment that asks for runtime permissions and hands each result to the subject of
 * that permission. PermissionRequester adds it with commit(), which runs later, and uses it at
 * once: requests made before it is attached are kept and sent from onCreate.
 */
public class PermissionFragment extends Fragment {

    /**
     * onRequestPermissionsResult ignores results carrying any other request code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "PermissionFragment";

    private final Map<String, PublishSubject<Permission>> mSubjects = new HashMap<>();
    private final List<String[]> mPendingRequests = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the subjects and pending requests across configuration
        // changes, so a result arriving after a rotation still finds its subject.
        setRetainInstance(true);
        for (String[] permissions : mPendingRequests) {
            requestPermissions(permissions);
        }
        mPendingRequests.clear();
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions(@NonNull String[] permissions) {
        if (isAdded()) {
            requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        } else {
            // isAdded is false until the fragment is attached; onCreate sends these requests
            // later.
            mPendingRequests.add(permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) return;
        for (int i = 0; i < permissions.length; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);
            // The subject is removed, not just read, so each subject gets one result and
            // isRequested turns false. A name repeated in the result finds no subject the second
            // time.
            PublishSubject<Permission> subject = mSubjects.remove(permissions[i]);
            if (subject == null) {
                Log.e(TAG, "No subject found for permission " + permissions[i]);
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // The rationale flag is read after the dialog, so it reflects the user's latest
            // answer.
            subject.onNext(new Permission(permissions[i], granted,
                    shouldShowRequestPermissionRationale(permissions[i])));
            // Completing ends the stream, so subscribers waiting for completion finish.
            subject.onComplete();
        }
    }

    /** The host activity once attached; before that the application context. */
    private Context context() {
        Context context = getContext();
        return context != null ? context : YCMyApplication.Companion.getContext();
    }

    boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        Context context = context();
        // True when a device policy has revoked the permission for this package; asking the user
        // then cannot grant it.
        return context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
    }

    public PublishSubject<Permission> getSubject(@NonNull String permission) {
        // Returns null when no request for the permission is outstanding.
        return mSubjects.get(permission);
    }

    public boolean isRequested(@NonNull String permission) {
        return mSubjects.containsKey(permission);
    }

    public void setSubject(@NonNull String permission, @NonNull PublishSubject<Permission> subject) {
        mSubjects.put(permission, subject);
    }

    void log(String message) {
        Log.d(TAG, message);
    }
}
