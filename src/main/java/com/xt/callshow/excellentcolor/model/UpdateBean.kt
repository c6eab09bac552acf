package com.xt.callshow.excellentcolor.model

/**
 * configInfo/list.json 的返回：status 1 表示配置有效，configValue 是版本信息 UpdateInfoBean 的 JSON 字符串
 */
class UpdateBean {
    var status: Int = 0
    var configValue: String? = null
}
