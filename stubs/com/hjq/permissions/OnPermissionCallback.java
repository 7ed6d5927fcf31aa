// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback: which asked permissions were granted or denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all true when every asked permission was granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when the user chose not to be asked again for one of them */
    void onDenied(List<String> permissions, boolean never);
}
