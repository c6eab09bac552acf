/*
 * Offers a prompt with a confirm and a dismiss button on a plain Dialog that back presses and
 * outside touches can also close. The dialog itself listens to both buttons, and its onClick
 * branches on the view id, so only tv_sure reaches the registered Linstener.
 */
package com.xt.callshow.excellentcolor.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

class YCToShowDialog(val activity:Activity): Dialog(activity,R.style.dialog), View.OnClickListener {

    private var mLinstener: Linstener? = null
    interface Linstener {
        fun onClick()
    }

    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_sure ->{
                mLinstener?.onClick()
                dismiss()
            }
            // tv_delete and any cancel path close the dialog without notifying the listener.
            R.id.tv_delete ->{
                dismiss()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_to_show)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        initView()
    }
}
