/*
 * Holds the outcome of a permission request: the name, whether it was granted and whether a
 * rationale should be shown. The second constructor folds several results into one. It runs
 * synchronous RxJava pipelines over the list and blocks for each single answer, so the combined
 * value is ready when the constructor returns.
 */
package app.permission;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * Example: for results a (granted) and b (denied, with rationale), the result has name "a, b",
     * granted false and rationale true. An empty list gives an empty name, granted true and
     * rationale false.
     */
    public Permission(List<Permission> permissions) {
        name = joinNames(permissions);
        granted = areAllGranted(permissions);
        shouldShowRequestPermissionRationale = isAnyShouldShowRationale(permissions);
    }

    private Boolean areAllGranted(List<Permission> permissions) {
        // all emits true on an empty source, so an empty list counts as granted.
        return Observable.fromIterable(permissions)
                .all(new Predicate<Permission>() {
                    @Override
                    public boolean test(@NonNull Permission permission) throws Exception {
                        return permission.granted;
                    }
                })
                .blockingGet();
    }

    private String joinNames(List<Permission> permissions) {
        return Observable.fromIterable(permissions)
                .map(new Function<Permission, String>() {
                    @Override
                    public String apply(@NonNull Permission permission) throws Exception {
                        return permission.name;
                    }
                })
                .collectInto(new StringBuilder(), (commaSeparatedNames, name) -> {
                    // The separator is added only before the second and later names, so the text
                    // never starts with ", ".
                    if (commaSeparatedNames.length() == 0) {
                        commaSeparatedNames.append(name);
                    } else {
                        commaSeparatedNames.append(", ").append(name);
                    }
                })
                .blockingGet()
                .toString();
    }

    /**
     * True as soon as one result asks for a rationale; an empty list gives false.
     */
    private Boolean isAnyShouldShowRationale(List<Permission> permissions) {
        return Observable.fromIterable(permissions)
                .any(new Predicate<Permission>() {
                    @Override
                    public boolean test(@NonNull Permission permission) throws Exception {
                        return permission.shouldShowRequestPermissionRationale;
                    }
                })
                .blockingGet();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || Permission.class != object.getClass()) return false;

        Permission that = (Permission) object;

        // All three fields take part here, matching the fields used by hashCode.
        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) return false;
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Booleans add 1 or 0 to the usual 31-multiplier mix, so objects that are equal under
        // equals get the same hash.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
