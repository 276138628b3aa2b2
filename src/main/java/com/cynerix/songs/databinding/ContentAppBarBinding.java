/*
 * Binds content_app_bar, whose root must be a LinearLayout, and finds an ad FrameLayout and a
 * NativeAdLayout in it by id. The inflate overloads work as in the other binding classes and end
 * in bind. bind runs its lookups in order inside a labelled block. The first lookup that finds
 * nothing skips the rest and throws a NullPointerException carrying that view's resource name.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.ads.NativeAdLayout;
import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.content_app_bar; bind either fills every field or throws.
 */
public final class ContentAppBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final NativeAdLayout nativeAdLayout;

  private ContentAppBarBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adLayout, @NonNull NativeAdLayout nativeAdLayout) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.nativeAdLayout = nativeAdLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAppBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ad_layout is looked up first, so when both views are missing, the error names ad_layout.
      id = R.id.ad_layout;
      FrameLayout adLayout = rootView.findViewById(id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.native_ad_layout;
      // findViewById is generic, so a view with this id but of another type fails here with a
      // ClassCastException, not with the missing-view error.
      NativeAdLayout nativeAdLayout = rootView.findViewById(id);
      if (nativeAdLayout == null) {
        break missingId;
      }

      // The cast of the root assumes the layout's top view is a LinearLayout; any other type
      // throws a ClassCastException here.
      return new ContentAppBarBinding((LinearLayout) rootView, adLayout, nativeAdLayout);
    }
    // This line is reached only by a break, so id holds the last id tried, which is the one not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
