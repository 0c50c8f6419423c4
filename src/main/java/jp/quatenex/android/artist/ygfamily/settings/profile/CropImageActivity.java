/*
 * Does all its work in onCreate without showing anything, then finishes at once. It reads the
 * extras and runs crop. crop first decodes only the source's bounds to pick a power-of-two sample
 * size, then decodes the sampled bitmap. It centre-crops that bitmap to the aspect, scales it to
 * the output size and writes a JPEG through the content resolver. Every bitmap it makes is
 * recycled before it returns.
 */
package jp.quatenex.android.artist.ygfamily.settings.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;

/**
 * Crops the image given as data to the centre area of aspect aspectX:aspectY, scales it to
 * outputX x outputY, and saves it as JPEG to EXTRA_OUTPUT. The result is RESULT_OK with the saved
 * Uri as the intent action, or RESULT_CANCELED when the image can't be read or written.
 */
public class CropImageActivity extends Activity {
    public static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A missing outputX or outputY is 0, which turns off both down-sampling and scaling; the
        // aspect then defaults to the output size.
        int outX = intent.getIntExtra("outputX", 0);
        int outY = intent.getIntExtra("outputY", 0);
        int aspectX = intent.getIntExtra("aspectX", outX);
        int aspectY = intent.getIntExtra("aspectY", outY);
        // When EXTRA_OUTPUT is missing, the source is never read and the result is
        // RESULT_CANCELED.
        if (output != null && crop(intent.getData(), output, outX, outY, aspectX, aspectY)) {
            setResult(RESULT_OK, new Intent(output.toString()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri source, Uri output, int outX, int outY, int aspectX, int aspectY) {
        Bitmap src = null;
        Bitmap cropped = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the width and height and allocates no pixels.
            opts.inJustDecodeBounds = true;
            decode(source, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return false;
            }
            // Samples large images down, keeping at least the requested size.
            int sample = 1;
            // For 4000x3000 to 400x300, sample goes 1, 2, 4, 8. At 16, 4000/16 = 250 is below 400,
            // so the loop stops at 8 and decodes about 500x375.
            while (outX > 0 && outY > 0 && opts.outWidth / (sample * 2) >= outX && opts.outHeight / (sample * 2) >= outY) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            src = decode(source, opts);
            if (src == null) {
                return false;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                // Compares w/h with aspectX/aspectY by cross-multiplying in long, so large
                // products cannot overflow. A wider source loses width, a taller one loses height.
                // For 500x375 at 1:1, w becomes 375.
                if ((long) w * aspectY > (long) h * aspectX) {
                    w = (int) ((long) h * aspectX / aspectY);
                } else {
                    h = (int) ((long) w * aspectY / aspectX);
                }
            }
            // Offsets centre the crop; in the 1:1 example the left edge is (500-375)/2 = 62. When
            // no trimming happened, createBitmap may hand back src itself.
            cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            if (outX > 0 && outY > 0 && (outX != w || outY != h)) {
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, outX, outY, true);
                // createScaledBitmap can return the same bitmap, so the crop is recycled only when
                // a new one was made.
                if (scaled != cropped) {
                    cropped.recycle();
                }
                cropped = scaled;
            }
            OutputStream os = getContentResolver().openOutputStream(output);
            try {
                // JPEG at quality 90. compress's own success value becomes the result, and the
                // stream is closed whether or not it succeeds.
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
        } catch (Exception e) {
            ExceptionHandler.printException(TAG, e);
            return false;
        } finally {
            if (cropped != null) cropped.recycle();
            // Skips src when it is the same object as cropped, so one bitmap is never recycled
            // twice.
            if (src != null && src != cropped) src.recycle();
        }
    }

    /**
     * Opens a fresh stream for each call because the bounds pass uses up the first one.
     */
    private Bitmap decode(Uri source, BitmapFactory.Options opts) throws Exception {
        InputStream is = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
    }
}
