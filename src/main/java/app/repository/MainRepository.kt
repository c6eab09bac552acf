/*
 * Fetches update status from the remote data source and passes the wrapped result straight back to
 * the caller.
 */
package app.repository

import com.xt.callshow.excellentcolor.model.ResultData
import com.xt.callshow.excellentcolor.model.UpdateBean
import com.xt.callshow.excellentcolor.model.UpdateRequest

class MainRepository(private val mainDatasource: RemoteDataSource) {
    suspend fun getUpdate(request: UpdateRequest): ResultData<UpdateBean> {
        val result = mainDatasource.getUpdateStatus(request)
        if (result is ResultData.Success) {

        }
        return result
    }
}
