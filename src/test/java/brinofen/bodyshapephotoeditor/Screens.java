package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;
import brinofen.bodyshapephotoeditor.Activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as a user would: picks photos from the launcher, opens screens, shows and
 * touches them.
 */
final class Screens {

    /** A photo of distinct colours: a gradient under a 20 px checkerboard. */
    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, (x / 20 + y / 20) % 2 * 255));
            }
        }
        return bitmap;
    }

    /** Saves the bitmap as a PNG file in the app's cache folder. */
    static File file(Activity activity, Bitmap bitmap) throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Answers the launcher's gallery pick with the file. */
    static void pick(MainActivity main, File file) {
        main.findViewById(R.id.pick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Starts the app, picks the photo and returns the edit screen that opens. */
    static Edit_Activity edit(Bitmap photo) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, file(main, photo));
        return next(main, Edit_Activity.class);
    }

    /** Opens the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Presses a tool button of the edit screen and opens the tool, which must be asked for the request code. */
    static <T extends Activity> T tool(Edit_Activity edit, int button, Class<T> type, int requestCode) {
        edit.findViewById(button).performClick();
        shadowOf(edit).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return show(Robolectric.buildActivity(type, started.intent).setup().get());
    }

    /** Hands the tool's result back to the edit screen, as the system does when the tool finishes. */
    static void back(Edit_Activity edit, Activity tool) {
        ShadowActivity shadow = shadowOf(tool);
        shadowOf(edit).receiveResult(tool.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        show(edit);
    }

    /** Lays out and draws the screen, as a frame on the display would. */
    static <T extends Activity> T show(T activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }

    /** A finger drag in ten moves. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The photo that the edit screen shows. */
    static Bitmap shown(Edit_Activity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    static boolean same(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && a.sameAs(b);
    }
}
