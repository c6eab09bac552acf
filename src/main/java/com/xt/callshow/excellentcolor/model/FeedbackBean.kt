package com.xt.callshow.excellentcolor.model

/**
 * 意见反馈请求参数（feedback/add.json）
 */
class FeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
