/*
 * Callback that receives the absolute file path of a tapped image.
 */
package com.cynerix.songs.interfaces

interface OnImageClickListener {
    fun onImageClick(path: String)
}
