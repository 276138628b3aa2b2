/*
 * Wraps the loading_layout layout, a LinearLayout root holding a progress bar, a cancel control,
 * an image, an inner loading container, a Facebook Audience Network NativeAdLayout and two text
 * views, and exposes each as a typed final field. Both inflate overloads inflate the layout
 * detached, optionally add it to the given parent, and hand the root to bind. bind looks up all
 * seven children in a fixed order and either builds the binding or throws naming the first absent
 * id. Once built, the binding holds the same view objects for its whole life.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.ads.NativeAdLayout;
import com.cynerix.songs.R;

public final class LoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar animationView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final ImageView img;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final NativeAdLayout nativeFbDownload;

  @NonNull
  public final TextView progTV;

  @NonNull
  public final TextView txtH;

  private LoadingLayoutBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar animationView,
      @NonNull TextView cancelBtn, @NonNull ImageView img, @NonNull LinearLayout loadingView,
      @NonNull NativeAdLayout nativeFbDownload, @NonNull TextView progTV,
      @NonNull TextView txtH) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.cancelBtn = cancelBtn;
    this.img = img;
    this.loadingView = loadingView;
    this.nativeFbDownload = nativeFbDownload;
    this.progTV = progTV;
    this.txtH = txtH;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_layout, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The checks run in the order animation_view, cancel_btn, img, loading_view,
    // native_fb_download, progTV, txtH. If both img and txtH are absent, the message names img,
    // because the block is left at the first failure.
    missingId: {
      id = R.id.animation_view;
      ProgressBar animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      TextView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LinearLayout loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.native_fb_download;
      NativeAdLayout nativeFbDownload = rootView.findViewById(id);
      if (nativeFbDownload == null) {
        break missingId;
      }

      id = R.id.progTV;
      TextView progTV = rootView.findViewById(id);
      if (progTV == null) {
        break missingId;
      }

      id = R.id.txtH;
      TextView txtH = rootView.findViewById(id);
      if (txtH == null) {
        break missingId;
      }

      // Only reached after all seven lookups returned non-null views; the root is cast to
      // LinearLayout here, so a different root type throws ClassCastException instead.
      return new LoadingLayoutBinding((LinearLayout) rootView, animationView, cancelBtn, img,
          loadingView, nativeFbDownload, progTV, txtH);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
