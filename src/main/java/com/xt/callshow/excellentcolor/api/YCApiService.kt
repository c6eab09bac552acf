/*
 * Declares the Retrofit endpoints as suspend functions, each resolved against whichever base URL
 * the service instance was built with. The first three send a JSON body or nothing and return the
 * YCApiResponse wrapper, so callers unwrap them with apiData. The rest return their bean directly.
 * The GET endpoints turn map entries into query parameters, while the fortune call form-encodes
 * them as fields. The path p/q_col_sub backs both getColumnSub and getVideoSub, parsed into
 * different beans.
 */
package com.xt.callshow.excellentcolor.api

import com.xt.callshow.excellentcolor.model.AgreementResponse
import com.xt.callshow.excellentcolor.model.ColumnListBean
import com.xt.callshow.excellentcolor.model.ColumnSutBean
import com.xt.callshow.excellentcolor.model.FeedbackBean
import com.xt.callshow.excellentcolor.model.PhoneAddressBean
import com.xt.callshow.excellentcolor.model.RmSearchBean
import com.xt.callshow.excellentcolor.model.UpdateBean
import com.xt.callshow.excellentcolor.model.UpdateRequest
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.model.VideoSubBean
import com.xt.callshow.excellentcolor.ui.constellation.AstroFortuneBean
import com.xt.callshow.excellentcolor.ui.year.TodayHistoryBean

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Paths are relative, so each method reaches its server only through an instance built with the
 * host type that serves that path, as chosen by getHost.
 */
interface YCApiService {
    /** 反馈 */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body body: FeedbackBean): YCApiResponse<String>

    /** 更新 */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body body: UpdateRequest): YCApiResponse<UpdateBean>

    /** 获取协议/配置文件 */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): YCApiResponse<List<AgreementResponse>>

    /**
     * The body is parsed straight into PhoneAddressBean with no wrapper, so no code check or
     * YCApiException happens here.
     */
    @GET("phonearea.php")
    suspend fun getPhoneAddreess(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PhoneAddressBean

    /** 壁纸列表接口获取  */
    @GET("p/q_colres")
    suspend fun getColumnList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    /**
     * 获取壁纸列表里面的单个数据
     */
    @GET("p/q_col_sub")
    suspend fun getColumnSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnSutBean

    /**
     * 获取视频列表
     */
    @GET("p/q_colres_vr")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): VideoListBean

    /**
     * 获取视频列表单个视频数据
     */
    @GET("p/q_col_sub")
    suspend fun getVideoSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoSubBean

    /** 获取推荐分类列表  */
    @GET("p/q_skw")
    suspend fun getRmSearchList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RmSearchBean

    /** 获取分类搜索列表  */
    @GET("p/search")
    suspend fun getSearchLbList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnListBean

    /** 获取历史上的今天数据  */
    @GET("todayhistory/query")
    suspend fun getTodayHistoryList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): TodayHistoryBean

    /** 获取星座运势数据  */
    @FormUrlEncoded
    @POST("astro/fortune")
    suspend fun getAstroFortune(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): AstroFortuneBean



}
