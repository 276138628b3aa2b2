package com.cynerix.songs.retrofitapi

import android.os.Handler
import android.os.Looper
import com.cynerix.songs.MainActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit clients of the song server. The server's root is the setting "songs.server" (a system
 * property), so that a run or a test can point the app at another machine.
 */
object RetrofitClientInstance {

    /**
     * This is read on every build, so a property set later takes effect on the next client.
     * Retrofit throws if the base URL does not end in "/".
     */
    private val baseUrl: String
        get() = System.getProperty("songs.server", MainActivity.ANTHOM_BASE_URL)

    /**
     * Each access builds a new Retrofit. A caller holding one keeps the base URL it was built
     * with.
     */
    val retrofitInstanceForAnthom: Retrofit?
        get() = build()

    /**
     * frames.json lies beside anthoms.json on the same server.
     */
    fun getRetrofitInstanceForFrames(): Retrofit? = build()

    private fun build(): Retrofit =
        Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
            // callbacks on the main thread, which Retrofit picks by itself only on Dalvik
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
}
