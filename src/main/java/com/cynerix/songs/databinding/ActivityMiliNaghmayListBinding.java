/*
 * Binds a list screen: a RecyclerView, a SwipeRefreshLayout, and progress and error layouts under
 * a LinearLayout root. inflate builds the tree and adds it to the parent on request. bind looks up
 * the four views by id in a fixed order, and the first missing one ends the lookup with a
 * NullPointerException naming its resource.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.activity_mili_naghmay_list; bind either fills every field or throws.
 */
public final class ActivityMiliNaghmayListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  /**
   * Private, so a binding exists only once bind has found all four views.
   */
  private ActivityMiliNaghmayListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout errorLayout, @NonNull LinearLayout progressLayout, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMiliNaghmayListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_width and layout_height have no parent to apply to, and
    // nothing is attached; the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMiliNaghmayListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so a true flag with a null parent throws.
    View root = inflater.inflate(R.layout.activity_mili_naghmay_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMiliNaghmayListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. id always holds the id of the last view tried, so a break
    // reports exactly the view that was absent.
    missingId: {
      id = R.id.error_layout;
      LinearLayout errorLayout = rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      LinearLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up. A layout with another root type fails here with
      // ClassCastException rather than the missing-id error.
      return new ActivityMiliNaghmayListBinding((LinearLayout) rootView, errorLayout, progressLayout, recyclerView, swipeLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its package, type
    // and name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
