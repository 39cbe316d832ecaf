/*
 * Stand-in for the rxpermissions2 library (com.tbruyelle.rxpermissions2), which no registry serves.
 * Only the members the app uses, written from its calls.
 */
package com.tbruyelle.rxpermissions2;

/**
 * The outcome of one permission request (or of several, combined by
 * RxPermissions.requestEachCombined).
 */
public class Permission {
    /** The permission name; for a combined result the names joined with ", ". */
    public final String name;
    /** True when the permission (every permission, when combined) is granted. */
    public final boolean granted;
    /**
     * True when the permission is denied but Android would still show its dialog again, i.e. the
     * user did not choose "don't ask again". False for a granted permission.
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
