/*
 * Drives the main screen under Robolectric: picking a photo must open the edit screen with the
 * photo fitted to the screen width, a cancelled or non-image pick must leave the main screen open,
 * and back must start the exit screen and finish the main one. Each test builds its own
 * MainActivity with setup(), which takes it through create, start and resume before any click.
 */
package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import brinofen.bodyshapephotoeditor.Activity.Back_Activity;
import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;
import brinofen.bodyshapephotoeditor.Activity.MainActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start job. Also the command that starts the app in its host: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoOpensInEditScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pick).performClick();
        // The pick button must start an activity whose intent asks for any image type; the test
        // checks only that type, not the intent's action.
        assertEquals("image/*", shadowOf(main).getNextStartedActivity().getType());

        // Scaling 300x200 to the width of 320 gives a height of 200 x 320 / 300 = 213.3, so the
        // expected bitmap below uses 213.
        Bitmap photo = Screens.photo(300, 200);
        Screens.pick(main, Screens.file(main, photo));
        Edit_Activity edit = Screens.next(main, Edit_Activity.class);
        // Fitted to the 320 px wide screen.
        assertTrue(Screens.same(Bitmap.createScaledBitmap(photo, 320, 213, true), Screens.shown(edit)));
    }

    @Test
    public void pickThatIsNoImageShowsMessageAndStays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pick).performClick();
        // A cancelled result with null data must be ignored without any toast.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A text file in the cache dir gives a picked file whose bytes are no image.
        File text = new File(main.getCacheDir(), "notes.txt");
        FileWriter writer = new FileWriter(text);
        writer.write("not a photo");
        writer.close();
        Screens.pick(main, text);
        assertEquals("The picked file is not an image", ShadowToast.getTextOfLatestToast());
        // After the rejected pick, no screen may start and main must not finish.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void backOpensExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back must start Back_Activity and also finish main.
        main.onBackPressed();
        assertEquals(Back_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
