/*
 * Requests update info from MainRepository with an UpdateRequest and exposes the returned
 * UpdateBean through updateResult for observers.
 */
package com.xt.callshow.excellentcolor.vm

import androidx.lifecycle.MutableLiveData
import app.repository.MainRepository
import app.util.ToastUtils
import com.xt.callshow.excellentcolor.model.ResultData
import com.xt.callshow.excellentcolor.model.UpdateBean
import com.xt.callshow.excellentcolor.model.UpdateRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel constructor(
    private val mainRepository: MainRepository
):BaseViewModel(){
    val updateResult=MutableLiveData<UpdateBean>()

    fun  getMainUpdate(body:UpdateRequest): Job {
        return launchUI {
            // switch to another dispatcher for the repository call
            val data=  withContext(Dispatchers.IO){
                  mainRepository.getUpdate(body)
              }
            // After the IO call returns, this runs on viewModelScope's main dispatcher, so value
            // can be set directly. Any non-Success result shows the toast saying the app is
            // already the latest version and leaves updateResult unchanged.
            when(data){
                is ResultData.Success->{
                    updateResult.value=data.data
                }
                else ->{
                    ToastUtils.show("您已是最新版本")

                }
            }

        }

    }

}
