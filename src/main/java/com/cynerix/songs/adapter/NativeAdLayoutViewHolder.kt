/*
 * Row holder that looks up the NativeAdLayout with id native_ad_layout once, when the holder is
 * created.
 */
package com.cynerix.songs.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAdLayout
import com.cynerix.songs.R

class NativeAdLayoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var nativeAdLayout: NativeAdLayout = view.findViewById(R.id.native_ad_layout)
}
