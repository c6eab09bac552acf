/*
 * Sure-button handler for the dialog shown when write-settings permission is refused; a tap does
 * nothing.
 */
package com.xt.callshow.excellentcolor.ui.ring

import com.xt.callshow.excellentcolor.dialog.YCSetTingShowDialog

class ToShowPermissionFailListener : YCSetTingShowDialog.Linstener {
    override fun onClick() {

    }
}
