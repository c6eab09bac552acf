package com.xt.callshow.excellentcolor.model

/**
 * 版本信息，由 UpdateBean.configValue 解析而来
 */
class UpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
