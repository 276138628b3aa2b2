/*
 * Binds a screen with two required views, an ad container and a RecyclerView, under a LinearLayout
 * root. inflate builds the tree, attaches it only when asked, and passes it to bind. bind finds
 * each view by id and throws, naming the first one that is absent.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.activity_photo_frame; bind either fills every field or throws.
 */
public final class ActivityPhotoFrameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final RecyclerView recyclerMyCreation;

  /**
   * Private, so a binding exists only after bind has found both views.
   */
  private ActivityPhotoFrameBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adLayout,
      @NonNull RecyclerView recyclerMyCreation) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.recyclerMyCreation = recyclerMyCreation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached, so the caller adds getRoot() where it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_photo_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoFrameBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_layout;
      FrameLayout adLayout = rootView.findViewById(id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.recycler_my_creation;
      RecyclerView recyclerMyCreation = rootView.findViewById(id);
      if (recyclerMyCreation == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails with ClassCastException instead of the missing-id
      // error.
      return new ActivityPhotoFrameBinding((LinearLayout) rootView, adLayout, recyclerMyCreation);
    }
    // The message carries the resource name of the id left set by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
