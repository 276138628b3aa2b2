/*
 * Retrofit endpoint that fetches anthoms.json relative to the base URL as AnthomsModel.
 */
package com.cynerix.songs.interfaces

import com.cynerix.songs.models.AnthomsModel

import retrofit2.Call
import retrofit2.http.GET

interface AnthomJSON {
    @GET("anthoms.json")
    fun getData(): Call<AnthomsModel>
}
