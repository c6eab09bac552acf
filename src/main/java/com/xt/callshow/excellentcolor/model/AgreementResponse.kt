package com.xt.callshow.excellentcolor.model

/**
 * 协议配置（protocol/config/getConfig.json）：protocolType 1 隐私 2 用户 7 SDK列表 8 个人信息清单
 */
class AgreementResponse {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
