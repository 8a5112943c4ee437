/*
 * Robolectric tests of the tall tool on a 360x800 dp screen, where a 300x400 photo is shown at
 * 360x480. They cover dragging the lower divider, cutting the photo into top, centre and bottom
 * slices, and stretching the centre with the seek bar. They also cover stepping back from the
 * slices to the dividers and applying the result to the edit screen. Divider positions live in
 * static fields of ActivityMakeTall, which outlive one visit, so a second visit is checked to
 * start afresh.
 */
package brinofen.bodyshapephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import brinofen.bodyshapephotoeditor.Activity.ActivityMakeTall;
import brinofen.bodyshapephotoeditor.Activity.Edit_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone-sized screen, where the photo is tall enough for the dividers' limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MakeTallTest {

    private static int height(ActivityMakeTall tall, int slice) {
        return ((ImageView) tall.findViewById(slice)).getDrawable().getIntrinsicHeight();
    }

    @Test
    public void cutStretchAndApplyMakesPhotoTaller() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(300, 400));
        // 400 x 1.2 = 480, the same scale that takes the width from 300 to 360.
        assertEquals(480, Screens.shown(edit).getHeight());
        ActivityMakeTall tall = Screens.tool(edit, R.id.tall, ActivityMakeTall.class, 2);
        View lower = tall.findViewById(R.id.thumbBottomlay);
        Screens.drag(lower, 10, 300, 10, 500);
        // Laying out again makes getTop reflect where the drag left the divider.
        Screens.show(tall);
        assertEquals(200, lower.getTop());
        assertEquals(220, ActivityMakeTall.TBT);

        tall.findViewById(R.id.mainbtn).performClick();
        assertEquals(View.VISIBLE, tall.findViewById(R.id.llEditor).getVisibility());
        assertEquals(View.GONE, tall.findViewById(R.id.slider).getVisibility());
        int center = height(tall, R.id.ivCenter);
        // The three slices together cover all 480 rows, so cutting drops none.
        assertEquals(480, height(tall, R.id.ivTop) + center + height(tall, R.id.ivBottom));
        // 260 is the 480 rows less the 220 recorded in TBT.
        assertEquals(260, height(tall, R.id.ivBottom));
        ((SeekBar) tall.findViewById(R.id.seek1)).setProgress(100);
        // Progress 100 adds 50 px to the centre slice.
        assertEquals(center + 50, height(tall, R.id.ivCenter));

        // Back from the slices returns to the dividers instead of leaving the tool.
        tall.onBackPressed();
        assertEquals(View.VISIBLE, tall.findViewById(R.id.slider).getVisibility());
        assertEquals(View.GONE, tall.findViewById(R.id.llEditor).getVisibility());
        assertEquals(View.VISIBLE, tall.findViewById(R.id.mainbtn).getVisibility());

        tall.findViewById(R.id.mainbtn).performClick();
        ((SeekBar) tall.findViewById(R.id.seek1)).setProgress(100);
        Screens.show(tall);
        tall.findViewById(R.id.btnApply).performClick();
        assertTrue(tall.isFinishing());
        Screens.back(edit, tall);
        assertEquals(360, Screens.shown(edit).getWidth());
        // The centre's extra 50 px make 480 + 50 = 530 rows, while the width stays 360.
        assertEquals(530, Screens.shown(edit).getHeight());
    }

    /** A second visit starts with the upper divider at the top again, though the first moved it below where the lower one starts. */
    @Test
    public void reopeningStartsFromFreshDividers() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(300, 400));
        ActivityMakeTall tall = Screens.tool(edit, R.id.tall, ActivityMakeTall.class, 2);
        Screens.drag(tall.findViewById(R.id.thumbBottomlay), 10, 300, 10, 500);
        Screens.drag(tall.findViewById(R.id.thumbToplay), 10, 100, 10, 280);
        // The upper divider ends past 176, so a reset on the next visit can be seen.
        assertTrue(ActivityMakeTall.TTT > 176);
        // ivBack finishes the tool without a result, which is handed back as cancelled.
        tall.findViewById(R.id.ivBack).performClick();
        Screens.back(edit, tall);

        tall = Screens.tool(edit, R.id.tall, ActivityMakeTall.class, 2);
        tall.findViewById(R.id.mainbtn).performClick();
        assertEquals(View.VISIBLE, tall.findViewById(R.id.llEditor).getVisibility());
        assertEquals(1, height(tall, R.id.ivTop));
        // A 1 px top and a 175 px centre show that the dividers started over.
        assertEquals(176 - 1, height(tall, R.id.ivCenter));
    }

    @Test
    public void backFromDividersReturnsPhotoUnchanged() throws Exception {
        Edit_Activity edit = Screens.edit(Screens.photo(300, 400));
        Bitmap before = Screens.shown(edit);
        ActivityMakeTall tall = Screens.tool(edit, R.id.tall, ActivityMakeTall.class, 2);
        tall.findViewById(R.id.ivBack).performClick();
        assertTrue(tall.isFinishing());
        Screens.back(edit, tall);
        assertTrue(Screens.same(before, Screens.shown(edit)));
    }
}
