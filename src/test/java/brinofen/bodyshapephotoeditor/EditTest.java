/*
 * Robolectric tests of the edit screen, driven through Screens from a launcher pick. They check
 * that the photo is fitted to the screen less a 250 px footer. They check that each tool starts
 * with its own request code and with the shown bitmap in Utils.bits. They check that a tool's
 * result replaces the photo only with RESULT_OK. They check that Done saves a JPEG under DCIM,
 * broadcasts its file URI and opens the share screen, and that back returns to the launcher.
 */
package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import brinofen.bodyshapephotoeditor.Activity.ActivityMakeTall;
import brinofen.bodyshapephotoeditor.Activity.ActivitySlimTrim;
import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;
import brinofen.bodyshapephotoeditor.Activity.MainActivity;
import brinofen.bodyshapephotoeditor.Activity.Share_Activity;
import brinofen.bodyshapephotoeditor.Subfile.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void photoIsFittedToScreenLessFooterAndToolsGetWhatIsShown() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        // The 320x470 screen less 250 px bounds the photo at 320x220.
        Bitmap shown = Screens.shown(edit);
        // The width ratio 320/1000 = 0.32 is below the height ratio 220/500 = 0.44, so both sides
        // scale by 0.32, giving 320 x 160.
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        Screens.tool(edit, R.id.slim, ActivitySlimTrim.class, 1);
        // The tool gets the fitted bitmap, not the 1000x500 original.
        assertTrue(Screens.same(shown, Utils.bits));
    }

    @Test
    public void toolResultRebuildsScreenAndCancelLeavesIt() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        Bitmap before = Screens.shown(edit);
        // The tall tool is asked for with request code 2, the slim tool with 1.
        Activity tool = Screens.tool(edit, R.id.tall, ActivityMakeTall.class, 2);
        Utils.bits = Bitmap.createBitmap(100, 220, Bitmap.Config.ARGB_8888);
        // No result was set, so the code is RESULT_CANCELED, and the photo stays as before even
        // though Utils.bits changed.
        Screens.back(edit, tool);
        assertTrue(Screens.same(before, Screens.shown(edit)));

        tool.setResult(Activity.RESULT_OK);
        Screens.back(edit, tool);
        // 100x220 already fits the 320x220 bound, so it is shown without scaling.
        assertEquals(100, Screens.shown(edit).getWidth());
        assertEquals(220, Screens.shown(edit).getHeight());
    }

    @Test
    public void doneSavesJpegAndSharesIt() throws Exception {
        // As on a device, DCIM lies under the external storage that FileProvider's external-path names.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Bitmap photo = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        // One solid colour lets the centre pixel be checked after lossy JPEG saving.
        photo.eraseColor(Color.rgb(200, 40, 90));
        Edit_Activity edit = Screens.edit(photo);
        edit.findViewById(R.id.done).performClick();
        Share_Activity share = Screens.next(edit, Share_Activity.class);

        File saved = new File(share.getIntent().getStringExtra("imageID"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Body Shape Photo Editor");
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().matches("img_\\d+\\.jpg"));
        // The first broadcast names the saved file by its file URI.
        assertEquals(Uri.fromFile(saved), shadowOf(edit).getBroadcastIntents().get(0).getData());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // Saved as shown: the 320x470 screen fits the photo at 320x160.
        assertEquals(320, jpeg.getWidth());
        assertEquals(160, jpeg.getHeight());
        int pixel = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // A tolerance of 4 per channel absorbs JPEG compression error.
        assertEquals(200, Color.red(pixel), 4);
        assertEquals(40, Color.green(pixel), 4);
        assertEquals(90, Color.blue(pixel), 4);
        Bitmap onShare = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // The share screen shows the same pixels as those decoded from the saved file.
        assertTrue(Screens.same(jpeg, onShare));

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI whose bytes match the file shows that the FileProvider can serve the DCIM
        // folder.
        assertEquals("content", uri.getScheme());
        InputStream in = share.getContentResolver().openInputStream(uri);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        in.close();
    }

    @Test
    public void backReturnsToLauncher() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(300, 200));
        edit.onBackPressed();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exact equality also rules out any other flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertTrue(edit.isFinishing());
    }
}
