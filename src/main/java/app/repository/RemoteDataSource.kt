/*
 * Sends update checks and feedback to the server through a Retrofit client. The public entry
 * points wrap the request methods in safeApiCall, so thrown exceptions become ResultData.Error.
 * Server replies come back in a code, data and message envelope, and only a code of 200 counts as
 * success.
 */
package app.repository

import com.xt.callshow.excellentcolor.api.NEW_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.FeedbackBean
import com.xt.callshow.excellentcolor.model.ResultData
import com.xt.callshow.excellentcolor.model.UpdateBean
import com.xt.callshow.excellentcolor.model.UpdateRequest
import app.util.safeApiCall

import java.io.IOException

class RemoteDataSource {

    suspend fun getUpdateStatus(request: UpdateRequest): ResultData<UpdateBean> {
        return safeApiCall {
            updateStatus(request)
        }
    }

    suspend fun feedback(bean: FeedbackBean): ResultData<String> {
        return safeApiCall {
            requestFeedback(bean)
        }
    }

    suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {
        // Each call builds a new client for NEW_URL.
        val apiService = YCommonRetrofitClient(NEW_URL).getService()
        val response =  apiService.getFeedResult(bean)
        // Any other code, such as 500, becomes an IOException that carries the server's message.
        if(response.code == 200)
            return ResultData.Success(response.data)
        else
            return ResultData.Error(IOException("Failed to get feedback" + response.message))
    }

    suspend fun updateStatus(request: UpdateRequest): ResultData<UpdateBean> {
        val apiService = YCommonRetrofitClient(NEW_URL).getService()
        val response =  apiService.getUpdate(request)
        if(response.code == 200)
            return ResultData.Success(response.data)
        else
            return ResultData.Error(IOException("Failed to " + response.message))
    }
}
