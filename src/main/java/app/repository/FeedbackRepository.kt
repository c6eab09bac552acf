/*
 * Forwards a feedback submission to the remote data source and returns its result unchanged.
 */
package app.repository

import com.xt.callshow.excellentcolor.model.FeedbackBean
import com.xt.callshow.excellentcolor.model.ResultData

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSource) {
    suspend fun feedback(bean: FeedbackBean): ResultData<String> {
        val result = feedbackRemoteDataSource.feedback(bean)
        if (result is ResultData.Success) {

        }
        return result
    }
}
