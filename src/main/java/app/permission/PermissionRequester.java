/*
 * Requests Android runtime permissions through a PermissionFragment that is added under a fixed
 * tag to the activity's or parent fragment's FragmentManager, and only when it is first needed.
 * Callers either compose requestTransformer onto a trigger stream or call ensure. Each trigger
 * item starts a round in which every permission resolves to a Permission. That happens at once
 * when the permission is already granted or revoked, and otherwise through a PublishSubject
 * registered with the fragment. The results of a round are gathered in input order and merged into
 * one combined Permission.
 */
package app.permission;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class PermissionRequester {
    /**
     * The fixed tag lets every requester on the same FragmentManager find and share one fragment.
     */
    static final String TAG = "assert";

    @FunctionalInterface
    public interface FragmentSupplier<V> {

        V get();

    }

    /**
     * Used only as the item that one-shot triggers emit; downstream code ignores its value.
     */
    private static final Object LOCK = new Object();

    private FragmentSupplier<PermissionFragment> fragmentSupplier;

    public PermissionRequester(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fragmentSupplier = lazyFragment(fm);
    }

    public PermissionRequester(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        fragmentSupplier = lazyFragment(fm);
    }

    private PermissionFragment findFragment(FragmentManager fm) {
        return (PermissionFragment) fm.findFragmentByTag(TAG);
    }

    private FragmentSupplier<PermissionFragment> lazyFragment(FragmentManager fm) {
        return new  FragmentSupplier<PermissionFragment>() {

            private PermissionFragment fragment;

            @Override
            public synchronized PermissionFragment get() {
                if (fragment == null) {
                    fragment = getOrCreateFragment(fm);
                }
                return fragment;
            }
        };
    }

    private PermissionFragment getOrCreateFragment(FragmentManager fm) {

        PermissionFragment rxPermissionsFragment = findFragment(fm);
        boolean isNewInstance = rxPermissionsFragment == null;

        if (isNewInstance) {
            rxPermissionsFragment = new PermissionFragment();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(rxPermissionsFragment, TAG);
            // commit is asynchronous, so the fragment cannot yet be found by its tag right after
            // this call. The reference returned here is the one lazyFragment keeps.
            transaction.commit();

            return rxPermissionsFragment;
        }

        return rxPermissionsFragment;
    }

    public boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // touching the fragment.
        return !isAtLeastMarshmallow() || fragmentSupplier.get().isGranted(permission);
    }

    public boolean isAtLeastMarshmallow() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public boolean isRevoked(String permission) {
        return isAtLeastMarshmallow() && fragmentSupplier.get().isRevoked(permission);
    }

    private Observable<?> mergeObservables(Observable<?> trigger, Observable<?> permissionsObservable) {

        // With no trigger, a single item starts one round. Otherwise every item from the trigger
        // or from the already-requested check starts a round.
        if (trigger == null) {
            return Observable.just(LOCK);
        }
        return Observable.merge(trigger, permissionsObservable);
    }

    private Observable<?> checkGrantedObservable(String... permissions) {
        // Emits one item only when the fragment has already requested every listed permission. If
        // any permission has not been requested, it emits nothing.
        for (String p : permissions) {
            if (!fragmentSupplier.get().isRequested(p)) {
                return Observable.empty();
            }
        }
        return Observable.just(LOCK);
    }

    private Observable<Permission> buildRequest(Observable<?> trigger, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
        }
        return mergeObservables(trigger, checkGrantedObservable(permissions))
                .flatMap(new Function<Object, Observable<Permission>>() {
                    @Override
                    public Observable<Permission> apply(@NonNull Object ignored) throws Exception {
                        return requestAndCollect(permissions);
                    }
                });
    }

    public <T> ObservableTransformer<T, Permission> requestTransformer(final String... permissions) {
        // Gathers one result per requested permission and combines them into a single Permission
        return tObservable -> buildRequest(tObservable, permissions).buffer(permissions.length)
                .flatMap(new Function<List<Permission>, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(@NonNull List<Permission> permissions) {
                        if (permissions.isEmpty()) {
                            return Observable.empty();
                        }
                        return Observable.just(new Permission(permissions));
                    }
                });
    }

    public Observable<Permission> ensure(String... permissions) {
        // The single LOCK item runs exactly one round.
        return Observable.just(LOCK).compose(requestTransformer(permissions));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Observable<Permission> requestAndCollect(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequestedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            fragmentSupplier.get().log("Requesting permission " + permission);
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }

            if (isRevoked(permission)) {
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }

            PublishSubject<Permission> subject = fragmentSupplier.get().getSubject(permission);
            // No pending subject means no request is in flight for this permission, so a new
            // subject is registered and the permission joins the batch. An existing subject is
            // reused, and a second caller waits on the same pending request instead of asking
            // again.
            if (subject == null) {
                unrequestedPermissions.add(permission);
                subject = PublishSubject.create();
                fragmentSupplier.get().setSubject(permission, subject);
            }

            list.add(subject);
        }

        // All unrequested permissions go to the fragment in a single call.
        if (!unrequestedPermissions.isEmpty()) {
            String[] unrequestedPermissionsArray = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
            requestPermissionsFromFragment(unrequestedPermissionsArray);
        }
        // concat subscribes to the sources in list order, so results keep the input order and each
        // round's results stay together for buffer.
        return Observable.concat(Observable.fromIterable(list));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsFromFragment(String[] permissions) {
        fragmentSupplier.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
        fragmentSupplier.get().requestPermissions(permissions);
    }


}
