// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Where a native ad's icon or picture goes. The stand-in has no pictures: it is an ImageView that
 * shows a plain grey placeholder.
 */
public class MediaView extends ImageView {

    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }
}
