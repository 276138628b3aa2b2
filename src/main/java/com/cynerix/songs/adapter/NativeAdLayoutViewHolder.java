/*
 * Keeps an ad row's NativeAdLayout so that AnthemAdapterWithFBAds can pass it to AdsHandling to
 * fill.
 */
package com.cynerix.songs.Adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.cynerix.songs.R;

public class NativeAdLayoutViewHolder extends RecyclerView.ViewHolder {

    public NativeAdLayout nativeAdLayout;

    public NativeAdLayoutViewHolder(View itemView) {
        super(itemView);
        nativeAdLayout = itemView.findViewById(R.id.native_ad_layout);
    }
}
