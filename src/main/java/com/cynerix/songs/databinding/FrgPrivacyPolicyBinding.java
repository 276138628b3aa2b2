/*
 * Wraps the privacy-policy fragment layout, whose root is a RelativeLayout, and holds typed
 * references to four of its child views so callers avoid repeated lookups. Callers either inflate
 * the layout through one of the two inflate methods, which both end in bind, or call bind directly
 * on a view they already inflated. Either way, bind looks up every required child and fails fast
 * with a NullPointerException naming the first one that is absent.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

public final class FrgPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView agreeLinkTv;

  @NonNull
  public final TextView instructionTv;

  @NonNull
  public final RelativeLayout linkContainer;

  @NonNull
  public final TextView linkTv;

  private FrgPrivacyPolicyBinding(@NonNull RelativeLayout rootView, @NonNull TextView agreeLinkTv,
      @NonNull TextView instructionTv, @NonNull RelativeLayout linkContainer,
      @NonNull TextView linkTv) {
    this.rootView = rootView;
    this.agreeLinkTv = agreeLinkTv;
    this.instructionTv = instructionTv;
    this.linkContainer = linkContainer;
    this.linkTv = linkTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent but not attached here, so parent can supply layout
    // parameters while the call still returns the layout's own root rather than parent. Attaching
    // is then done by hand below.
    View root = inflater.inflate(R.layout.frg_privacy_policy, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.agree_link_tv;
      TextView agreeLinkTv = rootView.findViewById(id);
      if (agreeLinkTv == null) {
        break missingId;
      }

      id = R.id.instruction_tv;
      TextView instructionTv = rootView.findViewById(id);
      if (instructionTv == null) {
        break missingId;
      }

      id = R.id.link_container;
      RelativeLayout linkContainer = rootView.findViewById(id);
      if (linkContainer == null) {
        break missingId;
      }

      id = R.id.link_tv;
      TextView linkTv = rootView.findViewById(id);
      if (linkTv == null) {
        break missingId;
      }

      return new FrgPrivacyPolicyBinding((RelativeLayout) rootView, agreeLinkTv, instructionTv,
          linkContainer, linkTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
