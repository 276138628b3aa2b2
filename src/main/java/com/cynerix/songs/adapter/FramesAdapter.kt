/*
 * Shows one image per frame in a RecyclerView and reports a tapped frame to a listener. Each item
 * is cast to FrameModel, and Glide loads its filePath, parsed as a Uri.
 */
package com.cynerix.songs.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cynerix.songs.R
import com.cynerix.songs.interfaces.OnFrameClickListener
import com.cynerix.songs.models.FrameModel

/** This adapter is used to display frame images
 *  @param context refers to the context of the parent activity
 */
class FramesAdapter(val context: Context, private val framesList: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Interface to handle click event
    private lateinit var onFrameClickListener: OnFrameClickListener

    /**
     * This must be called before any frame is tapped, or the lateinit field throws on the first
     * click.
     */
    fun setOnFrameClickListener(onFrameClick: OnFrameClickListener) {
        onFrameClickListener = onFrameClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ViewHolder) {
            // Items must be FrameModel despite the List<Any> type, or this cast throws.
            val model = framesList[position] as FrameModel

            // The image is loaded as a bitmap; if Glide can't load the path,
            // R.drawable.placeholder is shown instead.
            Glide.with(context).asBitmap()
                .load(Uri.parse(model.filePath))
                .error(R.drawable.placeholder)
                .into(img)

            // The listener receives the whole model, not just its position.
            img.setOnClickListener {
                onFrameClickListener.onFrameClick(model)
            }
        }
    }

    override fun getItemCount(): Int {
        return framesList.size
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.item_frame_img)
    }
}
