/*
 * Gson model for one entry of the anthoms list; each property maps to a snake_case JSON key
 * through SerializedName.
 */
package com.cynerix.songs.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Anthom {
    @SerializedName("anthom_id")
    @Expose
    var anthomId: Int? = null

    @SerializedName("anthom_name")
    @Expose
    var anthomName: String? = null

    @SerializedName("anthom_artist")
    @Expose
    var anthomArtist: String? = null

    @SerializedName("anthom_size")
    @Expose
    var anthomSize: String? = null

    @SerializedName("anthom_url")
    @Expose
    var anthomUrl: String? = null

    @SerializedName("anthom_thumb")
    @Expose
    var anthomThumb: String? = null

    /**
     * Stays false when the key is absent; an explicit JSON null still leaves it null.
     */
    @SerializedName("anthom_is_premium")
    @Expose
    var isPremium: Boolean? = false
}
