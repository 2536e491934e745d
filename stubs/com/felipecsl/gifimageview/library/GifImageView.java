/*
 * Stand-in for the GifImageView library, which no registry here serves: an ImageView that
 * decodes GIF bytes with the platform's ImageDecoder and plays their frames. Only the members
 * that the launcher calls.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Decodes the GIF; before API 28 only its first frame is shown. */
    public void setBytes(byte[] bytes) throws IOException {
        if (Build.VERSION.SDK_INT >= 28) {
            setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
        } else {
            // Before API 28 this stub shows a still first frame, unlike the library, which decodes
            // and plays every frame itself on any API level.
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) ((Animatable) drawable).start();
    }

    public void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) ((Animatable) drawable).stop();
    }

    /** Drops the decoded frames. */
    public void clear() {
        setImageDrawable(null);
    }
}
