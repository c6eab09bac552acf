// Stand-in for the Kotlin Android Extensions synthetic properties of layout dialog_permission
// (the compiler plugin cannot run on this Kotlin); only the names YCPermissionDialog uses.
package kotlinx.android.synthetic.main.dialog_permission

import android.app.Dialog
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

val Dialog.tv_permission_name: TextView get() = findViewById(R.id.tv_permission_name)
val Dialog.tv_permission_content: TextView get() = findViewById(R.id.tv_permission_content)
