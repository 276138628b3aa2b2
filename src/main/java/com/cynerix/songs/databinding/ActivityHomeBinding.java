/*
 * Binds the home screen's layout: the root DrawerLayout, the navigation view inside it, and a
 * nested binding for the app bar. inflate builds the tree and adds it to the parent only when
 * asked. bind then looks up each required view by id and throws, naming the first one that is
 * missing.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.activity_home; drawerLayout is the root itself.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarDrawerBinding appBarDrawer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  /**
   * Private, so instances come only from bind after it has found every view.
   */
  private ActivityHomeBinding(@NonNull DrawerLayout rootView, @NonNull AppBarDrawerBinding appBarDrawer, @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.appBarDrawer = appBarDrawer;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand, so attachToParent true with a null parent
    // throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id still holding that view's id. The lines after the
    // block turn it into a resource name for the exception.
    missingId: {
      id = R.id.app_bar_drawer;
      View appBarDrawer = rootView.findViewById(id);
      if (appBarDrawer == null) {
        break missingId;
      }
      // The app bar gets its own binding object, built from the view found above.
      AppBarDrawerBinding binding_appBarDrawer = AppBarDrawerBinding.bind(appBarDrawer);

      // The root is the drawer itself, so no lookup is needed. A root of any other type fails with
      // ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityHomeBinding((DrawerLayout) rootView, binding_appBarDrawer, drawerLayout, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
