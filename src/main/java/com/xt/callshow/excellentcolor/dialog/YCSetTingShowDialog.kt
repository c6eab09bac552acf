/*
 * Reports the result of a setting on a plain Dialog: status 0 shows the success icon and text, and
 * any other status shows the failure icon and text. The dialog cannot be cancelled by back or by
 * an outside touch, so the confirm button is the user's only way out. That button notifies the
 * registered Linstener before dismissing.
 */
package com.xt.callshow.excellentcolor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

class YCSetTingShowDialog(val activity:Activity, val status:Int =0): Dialog(activity,R.style.dialog), View.OnClickListener {

    private var mLinstener: Linstener? = null
    /**
     * Declared as a fun interface so that a caller can pass a lambda.
     */
    fun interface Linstener {
        fun onClick()
    }

    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    private fun initView(){
        if (status==0){
            findViewById<ImageView>(R.id.iv_image_title).setImageResource(R.mipmap.ic_dialog_succ)
            findViewById<TextView>(R.id.tv_status).setText("尊享奇妙来电")
        }else{
            findViewById<ImageView>(R.id.iv_image_title).setImageResource(R.mipmap.ic_dialog_falis)
            findViewById<TextView>(R.id.tv_status).setText("未开通相应权限，设置失败")
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        mLinstener?.onClick()
        dismiss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_show)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        initView()
    }
}
