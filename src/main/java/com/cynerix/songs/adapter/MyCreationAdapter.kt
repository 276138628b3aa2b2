/*
 * Lists image files as thumbnails that Glide loads from each file's absolute path, and reports a
 * tapped file's path to an optional OnImageClickListener. The listener is stored in a field and
 * read only at click time, so it can be registered before or after rows are bound.
 */
package com.cynerix.songs.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cynerix.songs.R
import com.cynerix.songs.interfaces.OnImageClickListener

import java.io.File

class MyCreationAdapter(val context: Context, var fileList: Array<File>) :
    RecyclerView.Adapter<MyCreationAdapter.ViewHolder>() {

    var onImageClick: OnImageClickListener? = null
    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        onImageClick = onImageClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_creation, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind()
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val img: ImageView = view.findViewById(R.id.item_frame_img)
        fun onBind() {
            // The holder is its own click listener, so every bound row shares onClick below.
            val file = fileList[adapterPosition]
            Glide.with(context).asBitmap().load(file.absolutePath).into(img)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // With no listener set, taps are ignored.
            if (onImageClick != null) onImageClick!!.onImageClick(fileList[absoluteAdapterPosition].absolutePath)
        }

    }
}
