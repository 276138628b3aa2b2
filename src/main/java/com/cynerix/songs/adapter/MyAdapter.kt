/*
 * Shows an array of song titles in a RecyclerView, one row per name, and opens Playing_Activity
 * with the tapped row's index passed as the "Key_Position" extra.
 */
package com.cynerix.songs.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cynerix.songs.Playing_Activity
import com.cynerix.songs.R

class MyAdapter(var context: Context, var names: Array<String>?) :
    RecyclerView.Adapter<MyAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // names must be non-null here; getItemCount returns 0 when names is null, so no row is
        // bound in that case.
        holder.title.text = names!![position]
        holder.itemView.setOnClickListener { onSongClick(position) }
    }

    /**
     * Any exception from building or starting the intent is caught and only printed, so a failed
     * launch leaves the list on screen.
     */
    fun onSongClick(position: Int) {
        try {
            val intent = Intent(context, Playing_Activity::class.java)
            intent.putExtra("Key_Position", position)
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return names?.size ?: 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.song_title)
    }
}
