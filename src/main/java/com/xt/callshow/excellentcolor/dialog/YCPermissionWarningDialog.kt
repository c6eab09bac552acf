/*
 * Tells the user where in system settings to enable a permission and offers a button that opens
 * this app's details page. The type given at construction picks the message: 1 gives the
 * SMS-sending path and any other value gives the storage-permission path, with the app name read
 * from resources each time.
 */
package com.xt.callshow.excellentcolor.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.util.SpanUtils

class YCPermissionWarningDialog(val activity: Activity,var type: Int = 0) : YCBaseDialog(activity) {

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_permission_warning
    }


    override fun init() {
        if (type == 1){
            var builder = SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            builder.append("在【设置】>【应用程序】>【").append(activity.getString(R.string.app_name)).append("】>【信息】> 启用发送短信 ")
            builder.create()
        }else{
            var builder = SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            builder.append("在【设置】>【应用程序】>【").append(activity.getString(R.string.app_name)).append("】>【权限】>【存储】中启用储存权限 ")
            builder.create()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_sure)) {
            // Opens the system app-details screen for this package through a package: URI built
            // from the activity's package name, then closes the dialog.
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
            dismiss()
        }
        ViewUtils.setClickAction(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }
}
