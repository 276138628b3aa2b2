/*
 * Binds the photo editor screen: an ad container, back and front images, a main frame layout, a
 * RecyclerView, a loading layout and a retry text. inflate builds the view tree, attaches it to
 * the parent only on request, and hands the root to bind. bind finds the seven views by id in the
 * order the fields are declared, then either builds the binding or throws naming the first missing
 * id.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.activity_photo_editor; bind either fills every field or throws.
 */
public final class ActivityPhotoEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as FrameLayout, which matches the container parameter of AdsHandling.loadAdaptiveBanner.
   */
  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final FrameLayout frameMainLayout;

  @NonNull
  public final RecyclerView frameRecycler;

  @NonNull
  public final ImageView frontImage;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView txtTryAgain;

  /**
   * Private, so every field is known to be non-null once an instance exists.
   */
  private ActivityPhotoEditorBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adLayout,
      @NonNull ImageView backImage, @NonNull FrameLayout frameMainLayout,
      @NonNull RecyclerView frameRecycler, @NonNull ImageView frontImage,
      @NonNull LinearLayout loadingLayout, @NonNull TextView txtTryAgain) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.backImage = backImage;
    this.frameMainLayout = frameMainLayout;
    this.frameRecycler = frameRecycler;
    this.frontImage = frontImage;
    this.loadingLayout = loadingLayout;
    this.txtTryAgain = txtTryAgain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached and no parent is given, so the caller must add getRoot() where it
    // belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added afterwards, so the value bound below is always the
    // layout's own root. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_layout;
      // findViewById searches the whole tree under the root, so a nested view is found at any
      // depth. If an id repeats, the first match is used.
      FrameLayout adLayout = rootView.findViewById(id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.back_image;
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.frame_main_layout;
      FrameLayout frameMainLayout = rootView.findViewById(id);
      if (frameMainLayout == null) {
        break missingId;
      }

      id = R.id.frame_recycler;
      RecyclerView frameRecycler = rootView.findViewById(id);
      if (frameRecycler == null) {
        break missingId;
      }

      id = R.id.front_image;
      ImageView frontImage = rootView.findViewById(id);
      if (frontImage == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.txt_try_again;
      TextView txtTryAgain = rootView.findViewById(id);
      if (txtTryAgain == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A layout whose root is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityPhotoEditorBinding((LinearLayout) rootView, adLayout, backImage,
          frameMainLayout, frameRecycler, frontImage, loadingLayout, txtTryAgain);
    }
    // Reached only through a break. The numeric id becomes its resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
