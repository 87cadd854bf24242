/*
 * Builds one Retrofit instance for the models server and creates API proxies from it.
 */
package com.re.mibandmaps

import retrofit2.Retrofit

object  ServiceGenerator {
    private const val BASE_URL = "https://models-storage.example/"
    private val builder = Retrofit.Builder().baseUrl(BASE_URL)
    private val retrofit = builder.build()

    fun <S> createService(serviceClass: Class<S>):S { return retrofit.create(serviceClass) }

    /**
     * Each read creates a new proxy.
     */
    val modelsApi:ModelsApi get() = createService(ModelsApi::class.java)
}
