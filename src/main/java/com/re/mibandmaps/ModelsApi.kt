/*
 * Declares the Retrofit calls for the model index and for a single model image by name.
 */
package com.re.mibandmaps

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ModelsApi {
    @GET("index.json")
        fun update(): Call<ResponseBody>

    @GET("models/{src}")
        fun getImage(@Path("src") src:String): Call<ResponseBody>
}
