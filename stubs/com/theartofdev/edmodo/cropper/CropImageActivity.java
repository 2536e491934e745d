/*
 * Stand-in for the Android Image Cropper library's crop screen: lets the user pick an image, cuts
 * the largest centred area of the requested aspect ratio, scales it to the requested size and
 * returns the saved file's Uri (see CropImage).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.URI, crop(data.getData())));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.ERROR, e));
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap picked;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picked = BitmapFactory.decodeStream(in);
        }
        if (picked == null) throw new IOException("Not an image: " + source);
        Intent request = getIntent();
        long aspectX = request.getIntExtra(CropImage.ASPECT_X, picked.getWidth());
        long aspectY = request.getIntExtra(CropImage.ASPECT_Y, picked.getHeight());
        int width = picked.getWidth(), height = picked.getHeight();
        if (width * aspectY > height * aspectX) {
            width = (int) (height * aspectX / aspectY);
        } else {
            height = (int) (width * aspectY / aspectX);
        }
        // The window is placed with no crop screen at all, whereas the library shows one where the
        // user can move and resize it before saving.
        Bitmap cropped = Bitmap.createBitmap(picked, (picked.getWidth() - width) / 2, (picked.getHeight() - height) / 2, width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, request.getIntExtra(CropImage.WIDTH, width), request.getIntExtra(CropImage.HEIGHT, height), true);
        File file = new File(getCacheDir(), "cropped.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Output is always PNG here; the library's default output format is JPEG.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
