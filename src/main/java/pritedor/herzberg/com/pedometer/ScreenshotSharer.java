/*
 * Renders a view into a bitmap of its current size and writes it as a PNG under the given name in
 * the app's files directory, replacing any same-named file. It then offers the file through the
 * share chooser as a FileProvider content URI, with read permission granted to the receiving app.
 */
package pritedor.herzberg.com.pedometer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import pritedor.herzberg.com.stepcounterpro.R;

/**
 * Saves a picture of a view as a PNG file in the app's storage and shares it.
 */
public class ScreenshotSharer {

    private final MainActivity_Pedometer activity;

    public ScreenshotSharer(MainActivity_Pedometer activity) {
        this.activity = activity;
    }

    public void shareScreenshot(View view, String fileName) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            File file = new File(activity.getFilesDir(), fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.shareVia)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
