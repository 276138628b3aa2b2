/*
 * Binds the playback screen: an equalizer image, a play image, a seek bar, and the current-time
 * and duration texts under a LinearLayout root. inflate creates the tree and adds it to a parent
 * on request. bind finds the five views by id in field order and throws with the name of the first
 * missing id.
 */
package com.cynerix.songs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cynerix.songs.R;

/**
 * Holds the views of R.layout.activity_playing; bind either fills every field or throws.
 */
public final class ActivityPlayingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView equalizerView;

  @NonNull
  public final ImageView play;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvcurrenttime;

  @NonNull
  public final TextView tvduration;

  /**
   * Private, so instances come only from bind after all five views were found.
   */
  private ActivityPlayingBinding(@NonNull LinearLayout rootView, @NonNull ImageView equalizerView, @NonNull ImageView play, @NonNull SeekBar seekBar, @NonNull TextView tvcurrenttime, @NonNull TextView tvduration) {
    this.rootView = rootView;
    this.equalizerView = equalizerView;
    this.play = play;
    this.seekBar = seekBar;
    this.tvcurrenttime = tvcurrenttime;
    this.tvduration = tvduration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added afterwards, so attachToParent true with a null
    // parent throws.
    View root = inflater.inflate(R.layout.activity_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first. On a break, id names the view that was absent, and the code
    // after the block reports it.
    missingId: {
      id = R.id.equalizerView;
      ImageView equalizerView = rootView.findViewById(id);
      if (equalizerView == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvcurrenttime;
      TextView tvcurrenttime = rootView.findViewById(id);
      if (tvcurrenttime == null) {
        break missingId;
      }

      id = R.id.tvduration;
      TextView tvduration = rootView.findViewById(id);
      if (tvduration == null) {
        break missingId;
      }

      // The root is cast, not looked up. A layout with a different root type throws
      // ClassCastException here.
      return new ActivityPlayingBinding((LinearLayout) rootView, equalizerView, play, seekBar, tvcurrenttime, tvduration);
    }
    // Reached only through a break. The id is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
