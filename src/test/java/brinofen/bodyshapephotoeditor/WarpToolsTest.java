/*
 * Runs the slim, body shape and face shape tools from the edit screen under Robolectric and checks
 * the photo they hand back. Each test builds an edit screen with a generated photo and opens a
 * tool through its button. It then drags on the tool's warp view or moves its seekbars, and either
 * saves through dragAndSave or presses the tool's back button. A save must leave the result in
 * Utils.bits and show it on the edit screen, while back must leave the shown photo as it was.
 * Private filter sizes that the seekbars set are read by reflection.
 */
package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import brinofen.bodyshapephotoeditor.Activity.ActivityBodyShape;
import brinofen.bodyshapephotoeditor.Activity.ActivityFaceShape;
import brinofen.bodyshapephotoeditor.Activity.ActivitySlimTrim;
import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;
import brinofen.bodyshapephotoeditor.Subfile.Constant;
import brinofen.bodyshapephotoeditor.Subfile.Utils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WarpToolsTest {

    /**
     * Drags across the tool's photo from x 100 to 160, saves, and checks that the edit screen shows
     * the warped photo. Its red grows with x: at x 175, right of where the finger stops, a pull
     * (redShift 1) shows the photo from farther right, a push or a rightward drag (-1) from farther
     * left.
     */
    private static void dragAndSave(Edit_Activity edit, Activity tool, int warpView, int redShift) throws Exception {
        Bitmap before = Screens.shown(edit);
        Screens.drag(tool.findViewById(warpView), 100, 80, 160, 80);
        Screens.show(tool);
        // onClickSave is looked up by name, so that one helper can work on any of the three tool
        // classes.
        tool.getClass().getMethod("onClickSave", View.class).invoke(tool, (View) null);
        assertTrue(tool.isFinishing());
        Screens.back(edit, tool);
        assertFalse(Screens.same(before, Screens.shown(edit)));
        // Utils.bits holds the saved result, and the edit screen must show exactly that bitmap.
        assertTrue(Screens.same(Utils.bits, Screens.shown(edit)));
        assertEquals(redShift, Integer.signum(Color.red(Utils.bits.getPixel(175, 80)) - Color.red(before.getPixel(175, 80))));
    }

    /**
     * Reads a private float field of the face tool by its declared name; setAccessible lifts the
     * private check, and a wrong name throws NoSuchFieldException.
     */
    private static float size(ActivityFaceShape face, String name) throws Exception {
        Field field = ActivityFaceShape.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(face);
    }

    @Test
    public void slimWarpsPhoto() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        // Slim pulls, so the red at x 175 must rise after the drag.
        dragAndSave(edit, Screens.tool(edit, R.id.slim, ActivitySlimTrim.class, 1), R.id.signature_canvas, 1);
    }

    /** In a locale that writes decimals with a comma. */
    @Test
    @Config(qualifiers = "de")
    public void bodyShapePlaysHintThenWarpsPhoto() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        ActivityBodyShape body = Screens.tool(edit, R.id.shape, ActivityBodyShape.class, 2);
        // Fifteen steps of 100 ms advance the main looper by 1.5 s in total, letting timed steps
        // run, and Screens.show is called after each step.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Screens.show(body);
        }
        // The 320x470 px screen at 160 dpi is 3.55 inches across, rounded to one decimal.
        assertEquals(3.6, Constant.SCRENN_SIZE, 0);
        // After those steps, shape_breast must be gone and shape_breast3 visible.
        assertEquals(View.GONE, body.findViewById(R.id.shape_breast).getVisibility());
        assertEquals(View.VISIBLE, body.findViewById(R.id.shape_breast3).getVisibility());
        // Clicking panel_import must hide panel_import itself.
        body.findViewById(R.id.panel_import).performClick();
        assertEquals(View.GONE, body.findViewById(R.id.panel_import).getVisibility());
        // Body shape's drag must lower the red at x 175, as a push does.
        dragAndSave(edit, body, R.id.signature_canvas, -1);
    }

    @Test
    @Config(qualifiers = "de")
    public void faceShapeSeekbarsMoveAndPhotoWarps() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        ActivityFaceShape face = Screens.tool(edit, R.id.face, ActivityFaceShape.class, 1);
        ((SeekBar) face.findViewById(R.id.my_seek)).setProgress(150);
        ((SeekBar) face.findViewById(R.id.my_shape)).setProgress(5);
        // The bulge filter's scale and radius, progress x 0.005.
        assertEquals(0.75f, size(face, "scael_size"), 0.0001f);
        assertEquals(0.025f, size(face, "radious_size"), 0.0001f);
        // The face tool warps in mainImageView rather than signature_canvas, and its drag must
        // lower the red at x 175.
        dragAndSave(edit, face, R.id.mainImageView, -1);
    }

    /** The phone is turned after the photo was fitted upright, so the photo is taller than the tool's screen. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void turnedToolShowsWholePhoto() throws Exception {
        // Fitted to the upright width of 360, the 300x400 photo becomes 360x480, which is why the
        // last pixel read from Utils.bits below is (359, 479).
        Edit_Activity edit = Screens.edit(Screens.photo(300, 400));
        RuntimeEnvironment.setQualifiers("+land");
        View warp = Screens.tool(edit, R.id.face, ActivityFaceShape.class, 1).findViewById(R.id.mainImageView);
        // The tool's view is shorter than the 480-pixel-high bitmap, so the photo must be drawn
        // scaled down.
        assertTrue(warp.getHeight() < Utils.bits.getHeight());
        Bitmap drawn = Bitmap.createBitmap(warp.getWidth(), warp.getHeight(), Bitmap.Config.ARGB_8888);
        warp.draw(new Canvas(drawn));
        // At a scale of 360 / 480 = 0.75, bitmap pixel (100, 100) lands at (75, 75) and (359, 479)
        // lands at (269, 359), so the whole photo fits.
        assertEquals(Utils.bits.getPixel(100, 100), drawn.getPixel(75, 75));
        assertEquals(Utils.bits.getPixel(359, 479), drawn.getPixel(269, 359));
    }

    @Test
    public void backFromToolLeavesPhoto() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(1000, 500));
        Bitmap before = Screens.shown(edit);
        ActivityBodyShape body = Screens.tool(edit, R.id.shape, ActivityBodyShape.class, 2);
        Screens.drag(body.findViewById(R.id.signature_canvas), 100, 80, 160, 80);
        // btnback must finish the tool without saving, so the drag above leaves no trace on the
        // edit screen.
        body.findViewById(R.id.btnback).performClick();
        assertTrue(body.isFinishing());
        Screens.back(edit, body);
        assertTrue(Screens.same(before, Screens.shown(edit)));
    }
}
