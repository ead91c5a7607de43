/*
 * Retrofit suspend endpoints, relative to the base URL of the Retrofit instance. Each returns
 * Response, so an HTTP error comes back as a non-successful response that callers must check with
 * isSuccessful and the body, while network failures still throw. Most calls send a JSON body,
 * subscription activation sends form fields, and vehicle lists are filtered with query parameters.
 */
package com.mobile.b2brechargeforum.api

import com.jaltetia.app.model.request.DeleteRequest
import com.jaltetia.app.model.request.ForgotRequest
import com.jaltetia.app.model.request.LoginRequest
import com.jaltetia.app.model.request.RegisterRequest
import com.jaltetia.app.model.request.SubscriptionStatusRequest
import com.jaltetia.app.model.request.UpdateDeviceStatusRequest
import com.jaltetia.app.model.response.AppInfoResponse
import com.jaltetia.app.model.response.BrandListResponse
import com.jaltetia.app.model.response.DeviceListResponse
import com.jaltetia.app.model.response.ForgotResponse
import com.jaltetia.app.model.response.SignupResponse
import com.jaltetia.app.model.response.SubscriptionResponse
import com.jaltetia.app.model.response.SubscriptionStatusResponse
import com.jaltetia.app.model.response.UpdateDeviceStatusResponse
import com.jaltetia.app.model.response.VehicleListResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's REST API.
 */
interface RequestInterface {
    /**
     * Returns the raw body unparsed; the caller decides how to read it.
     */
    @POST("login")
    suspend fun loginUser(@Body request: LoginRequest): Response<ResponseBody>

    /**
     * The RegisterRequest body is serialized to JSON; the reply is parsed into SignupResponse.
     */
    @POST("register")
    suspend fun registerUser(@Body request: RegisterRequest): Response<SignupResponse>

    @POST("forgot-password")
    suspend fun forgotPassword(@Body request: ForgotRequest): Response<ForgotResponse>

    @POST("delete-user")
    suspend fun delete(@Body request: DeleteRequest): Response<ResponseBody>

    @GET("app-info")
    suspend fun getAppInfo(): Response<AppInfoResponse>

    @POST("subscription-status")
    suspend fun getSubscriptionStatus(@Body request: SubscriptionStatusRequest): Response<SubscriptionStatusResponse>

    @FormUrlEncoded
    @POST("active-subscription")
    suspend fun activeSubscription(
        @Field("user_id") userId: String,
        @Field("is_purchase") isPurchase: String,
        @Field("order_id") orderId: String,
        @Field("device_type") deviceType: String
    ): Response<SubscriptionResponse>

    @GET("car-brands")
    suspend fun getCarBrandList(): Response<BrandListResponse>

    @GET("hv-brands")
    suspend fun getHVBrandList(): Response<BrandListResponse>

    @GET("scooter-brands")
    suspend fun getScooterBrandList(): Response<BrandListResponse>

    /**
     * Both values go in the query string, so getCarList("12", "2021") requests
     * car-list?brand_id=12&year=2021. An empty year is still sent, as "year=".
     */
    @GET("car-list")
    suspend fun getCarList(@Query("brand_id") id: String, @Query("year") year: String): Response<VehicleListResponse>

    @GET("scooter-list")
    suspend fun getScooterList(@Query("brand_id") id: String, @Query("year") year: String): Response<VehicleListResponse>

    /**
     * The text is URL-encoded into the search query parameter.
     */
    @GET("search-car")
    suspend fun getSearchCarList(@Query("search") text: String): Response<VehicleListResponse>

    @GET("search-hv")
    suspend fun getSearchHVList(@Query("search") text: String): Response<VehicleListResponse>

    @GET("search-scooter")
    suspend fun getSearchScooterList(@Query("search") text: String): Response<VehicleListResponse>

    /**
     * Lists the devices of the user whose id is sent as the query parameter.
     */
    @GET("devices")
    suspend fun getDeviceList(@Query("user_id") userId: String): Response<DeviceListResponse>

    /**
     * Sends a JSON body and parses the reply into UpdateDeviceStatusResponse.
     */
    @POST("update-device-status")
    suspend fun updateDeviceStatus(@Body request: UpdateDeviceStatusRequest): Response<UpdateDeviceStatusResponse>
}
