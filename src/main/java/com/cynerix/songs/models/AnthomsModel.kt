/*
 * Root of the anthoms.json response; anthoms is null when the key is absent.
 */
package com.cynerix.songs.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnthomsModel {
    @SerializedName("anthoms")
    @Expose
    var anthoms: java.util.ArrayList<Anthom>? = null

}
