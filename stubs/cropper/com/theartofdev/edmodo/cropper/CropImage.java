// A small replacement of the cropper library (com.theartofdev.edmodo.cropper), written for this
// project and kept in stubs/: the library is not served by any registry. It holds only what the
// app calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
  public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
  public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

  static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
  static final String EXTRA_ASPECT_X = "com.theartofdev.edmodo.cropper.ASPECT_X";
  static final String EXTRA_ASPECT_Y = "com.theartofdev.edmodo.cropper.ASPECT_Y";
  static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

  private CropImage() {}

  /** Starts building a crop of the picture at {@code source}. */
  public static ActivityBuilder activity(Uri source) {
    return new ActivityBuilder(source);
  }

  /** The crop screen's result from the data of onActivityResult; null when there is none. */
  public static ActivityResult getActivityResult(Intent data) {
    if (data == null) {
      return null;
    }
    return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
  }

  public static final class ActivityBuilder {
    private final Uri source;
    private int aspectX;
    private int aspectY;

    private ActivityBuilder(Uri source) {
      this.source = source;
    }

    /** Crops to aspectX:aspectY; without it the whole picture is kept. */
    public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
      // Only the automatic centred crop uses this ratio; the real builder also locks the user's
      // crop window to it.
      this.aspectX = aspectX;
      this.aspectY = aspectY;
      return this;
    }

    /** Opens CropImageActivity; its result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
    public void start(Activity activity) {
      Intent intent = new Intent(activity, CropImageActivity.class);
      intent.putExtra(EXTRA_SOURCE, source);
      intent.putExtra(EXTRA_ASPECT_X, aspectX);
      intent.putExtra(EXTRA_ASPECT_Y, aspectY);
      activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }
  }

  public static final class ActivityResult {
    private final Uri uri;
    private final Exception error;

    ActivityResult(Uri uri, Exception error) {
      this.uri = uri;
      this.error = error;
    }

    /** The cropped picture (a PNG file in the cache dir); null on error. */
    public Uri getUri() {
      return uri;
    }

    /** Why cropping failed; null on success. */
    public Exception getError() {
      return error;
    }
  }
}
