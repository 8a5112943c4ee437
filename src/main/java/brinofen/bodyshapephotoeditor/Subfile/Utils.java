package brinofen.bodyshapephotoeditor.Subfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Shared state and helpers of the screens. bits is the photo that the edit screen and its tools
 * hand to each other.
 */
public class Utils {
    public static Bitmap bits;
    public static int ediWidth;
    public static int ediHeight;
    public static int w;
    public static int h;

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits inside width x
     * height: 1000x500 inside 320x220 gives 320x160.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double screenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double x = displayMetrics.widthPixels / displayMetrics.xdpi;
        double y = displayMetrics.heightPixels / displayMetrics.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static void show_Text(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
