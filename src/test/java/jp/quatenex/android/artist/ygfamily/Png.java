package jp.quatenex.android.artist.ygfamily;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws a screen as the device does (onDraw of every view) and saves it as target/NAME.png. */
public final class Png {
    private Png() {
    }

    public static void draw(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        try (OutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
