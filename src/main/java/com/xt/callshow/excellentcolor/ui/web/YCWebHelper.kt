/*
 * Holds the intent extra keys and launches web screens: showWeb opens YCH5Activity with a url and
 * title, and showWeb1 opens YCUserActivity with a type as well. WebLoadCallBack declares hooks for
 * before, after and on error of a page load, and SimpleWebLoadCallBack gives each an empty body.
 */
package com.xt.callshow.excellentcolor.ui.web

import android.content.Context
import android.content.Intent

object YCWebHelper {
    const val ARG_URL:String = "url";
    const val ARG_TITLE:String = "title";
    const val ARG_TYPE:String = "type";

    //VIP
    const val VIP_URL:String = "https://vip.app.example/page?version=0.3";

    class SimpleWebLoadCallBack :WebLoadCallBack
    {
        override fun loadBefore(url: String) {
        }

        override fun loadComplete(url: String) {
        }

        override fun loadError(url: String) {
        }
    }


    interface WebLoadCallBack {
        fun loadBefore(url: String)

        fun loadComplete(url: String)

        fun loadError(url: String)
    }



    fun showWeb(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.setClass(context!!, YCH5Activity::class.java)
        context.startActivity(intent)
    }

    /**
     * YCUserActivity treats url as a storage key, and the default type 0 makes it fetch the
     * agreement config before loading.
     */
    fun showWeb1(context: Context?, url: String?, title: String?, type: Int = 0) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.putExtra(ARG_TYPE, type)
        intent.setClass(context!!, YCUserActivity::class.java)
        context.startActivity(intent)
    }

}
