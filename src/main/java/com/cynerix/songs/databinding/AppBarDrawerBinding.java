/*
 * Binds the app_bar_drawer layout, whose root must be a LinearLayout. inflate builds the view tree
 * and passes it to bind. bind finds the included content_app_bar view by id and binds it through
 * ContentAppBarBinding.bind, so one call yields both bindings. If that child is missing, the
 * result is a NullPointerException that names the resource, never a binding with a null field.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.app_bar_drawer, with the included content_app_bar bound in turn.
 */
public final class AppBarDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentAppBarBinding contentAppBar;

  private AppBarDrawerBinding(@NonNull LinearLayout rootView, @NonNull ContentAppBarBinding contentAppBar) {
    this.rootView = rootView;
    this.contentAppBar = contentAppBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, the layout is inflated unattached and added by hand only when
    // asked. A null parent together with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.app_bar_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarDrawerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup break out with id still holding the id that failed,
    // so the code after the block can name that view.
    missingId: {
      id = R.id.content_app_bar;
      View contentAppBar = rootView.findViewById(id);
      if (contentAppBar == null) {
        break missingId;
      }
      // Binding the child here makes ContentAppBarBinding's own checks run too; a missing view
      // inside it throws from that call, not from this method.
      ContentAppBarBinding binding_contentAppBar = ContentAppBarBinding.bind(contentAppBar);

      return new AppBarDrawerBinding((LinearLayout) rootView, binding_contentAppBar);
    }
    // getResourceName turns the int id into its package:type/name form, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
