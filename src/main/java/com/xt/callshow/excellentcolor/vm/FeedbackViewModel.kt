/*
 * Sends a FeedbackBean through FeedbackRepository and publishes the returned string to
 * feedbackResult for observers.
 */
package com.xt.callshow.excellentcolor.vm

import androidx.lifecycle.MutableLiveData
import app.repository.FeedbackRepository
import com.xt.callshow.excellentcolor.model.FeedbackBean
import com.xt.callshow.excellentcolor.model.ResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel (private val feedbackRepository: FeedbackRepository):BaseViewModel(){
    val feedbackResult = MutableLiveData<String?>()

    fun  getFeedback(bean:FeedbackBean): Job {
        return launchUI {
           // switch to another dispatcher for the repository call
           val data=withContext(Dispatchers.IO){
               feedbackRepository.feedback(bean)
            }
            // The repository call runs on the IO dispatcher, and this branch runs back on
            // viewModelScope's main dispatcher. Only a Success result sets feedbackResult; any
            // other result leaves its previous value unchanged.
            when(data) {
                is ResultData.Success->{
                    feedbackResult.value = data.data
                }
                else -> {

                }
            }
        }
    }

}
