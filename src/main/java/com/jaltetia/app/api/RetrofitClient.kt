/*
 * Builds one Retrofit instance whose base URL comes from the native stringFromJNI, and exposes the
 * RequestInterface created from it as apiService. The init block is declared before the
 * properties, so the native library is loaded before stringFromJNI is first called.
 */
package com.jaltetia.app.api

import com.mobile.b2brechargeforum.api.RequestInterface
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit api call object
 */
object RetrofitClient {

    init {
        System.loadLibrary("secret_key")
    }

    /**
     * Native methods; stringFromJNI supplies the API base URL
     */
    private external fun stringFromJNI(): String
    private external fun stringFromJNITemp(): String

    /**
     * Converters are tried in the order they are added, so scalar types such as String go through
     * Scalars before Gson.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(stringFromJNI())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val apiService: RequestInterface = retrofit.create(RequestInterface::class.java)
}
