/*
 * Checks whether the device's active network uses a usable transport, read through the application
 * context's connectivity service. Also converts exceptions thrown by API calls into ResultData
 * errors.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.xt.callshow.excellentcolor.app.YCMyApplication
import com.xt.callshow.excellentcolor.model.ResultData

object NetworkUtils {
    /**
     * Returns false when the service, the active network or its capabilities are missing.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            YCMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        // 在不低于23版本的时候，wifi和移动数据的判断方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager?.let {
                val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                networkInfo?.let {
                    // From API 23, Wi-Fi, cellular or Ethernet counts as available. Older versions
                    // accept only Wi-Fi or mobile.
                    val type = arrayOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET)
                    if (type.any { networkInfo.hasTransport(it) }) { return true }

                }
                return false
            } ?: return false
            // 在低于23版本的时候，wifi和移动数据的判断方法
        } else {
            connectivityManager?.let {
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo?.let {
                    if ((it.type == ConnectivityManager.TYPE_WIFI) || (it.type == ConnectivityManager.TYPE_MOBILE)) { return true }
                }
                return false
            } ?: return false
        }
    }
}

/**
 * Catches any Exception thrown while the call runs and returns it as ResultData.Error, so callers
 * receive a result instead of an exception.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        apiCall()
    } catch (e: Exception) {
        ResultData.Error(e)
    }
}
