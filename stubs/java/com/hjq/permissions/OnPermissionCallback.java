// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served here).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param all whether every asked permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never whether the user chose not to be asked again for them
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
