// A small replacement of the cropper library (com.theartofdev.edmodo.cropper), written for this
// project and kept in stubs/: the library is not served by any registry. It holds only what the
// app calls.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source picture with a "Crop" button. The button crops the largest centred rectangle
 * of the requested aspect ratio (the whole picture when none is set), writes it as PNG to a new
 * file in the cache dir and returns RESULT_OK with that file's Uri as the result's data. Any
 * failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
 */
public class CropImageActivity extends Activity {
  private Bitmap source;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      source = decode((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
    } catch (Exception e) {
      finishWithError(e);
      return;
    }
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ImageView image = new ImageView(this);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setImageBitmap(source);
    layout.addView(image, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    // The crop area here is fixed and centred, unlike the real library, where the user moves and
    // resizes it.
    Button crop = new Button(this);
    crop.setText("Crop");
    crop.setOnClickListener(v -> crop());
    layout.addView(crop, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setContentView(layout);
  }

  private Bitmap decode(Uri uri) throws IOException {
    if (uri == null) {
      throw new IOException("No picture to crop");
    }
    try (InputStream in = getContentResolver().openInputStream(uri)) {
      Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
      if (bitmap == null) {
        throw new IOException("Cannot decode " + uri);
      }
      return bitmap;
    }
  }

  private void crop() {
    try {
      int width = source.getWidth();
      int height = source.getHeight();
      int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
      int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
      int cropWidth = width;
      int cropHeight = height;
      if (aspectX > 0 && aspectY > 0) {
        if ((long) width * aspectY > (long) height * aspectX) {
          cropWidth = (int) Math.max(1, (long) height * aspectX / aspectY);
        } else {
          cropHeight = (int) Math.max(1, (long) width * aspectY / aspectX);
        }
      }
      Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2,
          (height - cropHeight) / 2, cropWidth, cropHeight);
      File out = File.createTempFile("cropped_", ".png", getCacheDir());
      try (OutputStream os = new FileOutputStream(out)) {
        // Writes PNG, where the real library's default output is JPEG.
        if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, os)) {
          throw new IOException("Cannot write " + out);
        }
      }
      setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
      finish();
    } catch (Exception e) {
      finishWithError(e);
    }
  }

  private void finishWithError(Exception e) {
    setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
        new Intent().putExtra(CropImage.EXTRA_ERROR, e));
    finish();
  }
}
