/*
 * Lets the user reshape a body photo. It expects Utils.bits to already hold the image, and shows
 * it in a WarpView set to mode 2, sized from Edit_Activity.bWidth and bHeight. It also stores the
 * screen size, rounded to one decimal, in Constant.SCRENN_SIZE. A hand animation then steps
 * through four showcase images until the user taps the overlay panel. On save, the view's rendered
 * content replaces Utils.bits and the activity finishes, so the caller reads the result from that
 * shared static field.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.Constant;
import brinofen.bodyshapephotoeditor.Subfile.Utils;
import brinofen.bodyshapephotoeditor.Subfile.WarpView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class ActivityBodyShape extends Activity {
    Animation animation;
    ImageView ivBack;
    ImageView ivHand;
    ImageView ivShape;
    ImageView ivShape1;
    ImageView ivShape2;
    ImageView ivShape3;
    ImageView ivShowcase;
    RelativeLayout SaveImageLayout;
    private WarpView wrpview;
    /**
     * The three filters are static, so each onCreate replaces the instances any other code reaches
     * through this class; only the bulge filter is given parameters here.
     */
    static GPUImageBulgeDistortionFilter gpuImageBulgeDistortionFilter;
    static GPUImageGlassSphereFilter gpuImageGlassSphereFilter;
    static GPUImageWeakPixelInclusionFilter gpuImageWeakPixelInclusionFilter;
    /**
     * Starts true and is cleared only when the showcase panel is tapped; nothing in this class
     * reads it.
     */
    boolean isShowcaseShowing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set both before and after the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.body_shape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.ivBack = findViewById(R.id.btnback);
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityBodyShape.this.onBackPressed();
            }
        });
        this.ivShowcase = findViewById(R.id.showcase);
        this.SaveImageLayout = findViewById(R.id.my_demo_save);
        // The "##.#" pattern with US symbols rounds to one decimal and always writes a dot, so
        // Double.parseDouble can read it back under any device locale; for example 5.47 becomes
        // "5.5" and then 5.5.
        DecimalFormat precision = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        Constant.SCRENN_SIZE = Double.parseDouble(precision.format(Utils.screenSize(this)));
        this.wrpview = findViewById(R.id.signature_canvas);
        // Selects WarpView mode 2; the face screen sets mode 1 on its view.
        this.wrpview.setMode(2);
        // Edit_Activity.bWidth and bHeight are static, so they must be set before this activity is
        // created or the view gets whatever values they hold at that time.
        this.wrpview.setLayoutParams(new RelativeLayout.LayoutParams(Edit_Activity.bWidth, Edit_Activity.bHeight));
        this.wrpview.setWarpBitmap(Utils.bits);
        gpuImageBulgeDistortionFilter = new GPUImageBulgeDistortionFilter();
        gpuImageGlassSphereFilter = new GPUImageGlassSphereFilter();
        gpuImageWeakPixelInclusionFilter = new GPUImageWeakPixelInclusionFilter();
        // Scale and radius of 0.2 are the starting bulge values; on the face screen the same 0.2
        // corresponds to slider progress 40.
        gpuImageBulgeDistortionFilter.setScale(0.2f);
        gpuImageBulgeDistortionFilter.setRadius(0.2f);
        ((ViewStub) findViewById(R.id.stub_import)).inflate();
        // The panel can only be looked up after the stub above is inflated. Tapping it hides it and
        // ends the showcase.
        findViewById(R.id.panel_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityBodyShape.this.isShowcaseShowing = false;
                v.setVisibility(View.GONE);
            }
        });
        this.ivHand = findViewById(R.id.hand1);
        this.ivShape = findViewById(R.id.shape_breast);
        this.ivShape1 = findViewById(R.id.shape_breast1);
        this.ivShape2 = findViewById(R.id.shape_breast2);
        this.ivShape3 = findViewById(R.id.shape_breast3);
        // The rotate animation is loaded up front but only attached to the hand once the entry
        // animation has ended.
        this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_right);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hand_come);
        // The listener is registered right after startAnimation, before the first frame draws, so
        // onAnimationEnd still fires for this run.
        this.ivHand.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ActivityBodyShape.this.ivHand.setAnimation(ActivityBodyShape.this.animation);
                // Three posts at 50, 150 and 250 ms after the hand arrives step the showcase from
                // shape1 to shape2 to shape3, each run leaving exactly one of the four images
                // visible; ivShape3 stays shown afterwards because nothing hides it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBodyShape.this.ivShape.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape1.setVisibility(View.VISIBLE);
                        ActivityBodyShape.this.ivShape2.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape3.setVisibility(View.GONE);
                    }
                }, 50L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBodyShape.this.ivShape.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape1.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape2.setVisibility(View.VISIBLE);
                        ActivityBodyShape.this.ivShape3.setVisibility(View.GONE);
                    }
                }, 150L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityBodyShape.this.ivShape.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape1.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape2.setVisibility(View.GONE);
                        ActivityBodyShape.this.ivShape3.setVisibility(View.VISIBLE);
                    }
                }, 250L);
            }
        });
    }

    /**
     * Returns RESULT_OK so the caller can read the edited image from Utils.bits.
     */
    public void onClickSave(View v) {
        // With the drawing cache enabled, getDrawingCache renders the view's current warped
        // content to a bitmap. The copy is taken before the cache is disabled, because disabling
        // it releases the cached bitmap.
        this.wrpview.setDrawingCacheEnabled(true);
        Utils.bits = Bitmap.createBitmap(Bitmap.createBitmap(this.wrpview.getDrawingCache()));
        this.wrpview.setDrawingCacheEnabled(false);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
