/*
 * Retrofit endpoint that fetches frames.json relative to the base URL as a FrameModel list.
 */
package com.cynerix.songs.interfaces

import com.cynerix.songs.models.FrameModel

import retrofit2.Call
import retrofit2.http.GET

interface FramesApi {
    @GET("frames.json")
    fun getData():Call<List<FrameModel>>
}
