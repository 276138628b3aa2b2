/*
 * Callback that receives the FrameModel of a tapped frame.
 */
package com.cynerix.songs.interfaces

import com.cynerix.songs.models.FrameModel

interface OnFrameClickListener {
    fun onFrameClick(frameModel: FrameModel)
}
