package com.cynerix.songs.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FrameModel {
    /** File name of the frame: under assets/frames/, or under files/frames/ once downloaded. */
    @SerializedName("name")
    @Expose
    var name: String? = null

    /** Where the frame's picture is shown from; a path containing "https" is downloaded. */
    @SerializedName("file_path")
    @Expose
    var filePath: String? = null

    /**
     * False when the JSON lacks the key. An explicit JSON null leaves it null.
     */
    @SerializedName("is_landscape")
    @Expose
    var isLandscape: Boolean? = false
}
