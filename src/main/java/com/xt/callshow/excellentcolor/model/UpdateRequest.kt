/*
 * Carries the optional channel name, config key and app source of an update request.
 */
package com.xt.callshow.excellentcolor.model

/**
 * 更新请求参数
 */
class UpdateRequest () {
    /**
     * 渠道名
     */
    var channelName  : String? =null
    var configKey : String? =null
   /**
     * 应用源
     */
    var appSource : String? =null

}
