/*
 * Renders the activity's decor view into an ARGB bitmap of the view's current size and writes it
 * as a PNG under the target directory, relative to the working directory.
 */
package jp.quatenex.android.artist.ygfamily;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws a screen as the device does, through every view's onDraw, and saves it as target/NAME.png.
 * The suite draws in Robolectric's default graphics mode, where the picture stays blank: run the
 * test alone with @GraphicsMode(NATIVE) to look at it (a second mode in the same run is a second
 * sandbox, whose stand-in server finds its port taken).
 */
public final class Png {
    private Png() {
    }

    public static void draw(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the view has not been laid out yet, because its width or height
        // is then zero; call this only after the activity is set up.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (OutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect; try-with-resources closes
            // the file even if compress fails.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
