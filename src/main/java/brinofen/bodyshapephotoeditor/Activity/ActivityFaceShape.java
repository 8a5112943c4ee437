/*
 * Lets the user reshape a face by warping the image held in Utils.bits, shown in a static WarpView
 * set to mode 1 and sized from Edit_Activity.bWidth and bHeight, while the screen is kept on. Two
 * sliders, scale (0 to 200) and radius (0 to 100), pass through getConvertedValue and write
 * straight into the static bulge distortion filter. A hand animation steps through five showcase
 * images until the overlay panel is tapped. Saving copies the view's rendered content into
 * Utils.bits and finishes with RESULT_OK; if that fails, the exception text is shown to the user
 * instead. MainImageView and the filters are static, so they refer to whatever the latest onCreate
 * created.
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
import android.widget.SeekBar;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.Constant;
import brinofen.bodyshapephotoeditor.Subfile.GPUImageFilterTools;
import brinofen.bodyshapephotoeditor.Subfile.Utils;
import brinofen.bodyshapephotoeditor.Subfile.WarpView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class ActivityFaceShape extends Activity {
    Animation anim1;
    Animation animation;
    Animation animation1;
    ImageView ivBack;
    ImageView ivHand;
    ImageView ivShape;
    ImageView ivShape2;
    ImageView ivShape3;
    ImageView ivShape4;
    ImageView ivShape1;
    RelativeLayout MainSaveLayout;
    /**
     * Static, so it keeps pointing at the view from the most recent onCreate and is reachable
     * without an instance of this activity.
     */
    static WarpView MainImageView;
    SeekBar Seek;
    /**
     * Last converted radius slider value; it starts at 0 and only the radius listener writes it.
     */
    float radious_size;
    SeekBar seekRadius;
    /**
     * Last converted scale slider value; it starts at 0 and only the scale listener writes it.
     */
    float scael_size;
    static GPUImageBulgeDistortionFilter gpuImageBulgeDistortionFilter;
    static GPUImageGlassSphereFilter gpuImageGlassSphereFilter;
    static GPUImageWeakPixelInclusionFilter gpuImageWeakPixelInclusionFilter;
    boolean isShowcaseShowing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.face_shapes);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.Seek = findViewById(R.id.my_seek);
        this.seekRadius = findViewById(R.id.my_shape);
        this.MainSaveLayout = findViewById(R.id.my_demo_save);
        DecimalFormat precision = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        // The screen size is formatted here with a one-decimal pattern and US symbols, but parsed
        // into Constant.SCRENN_SIZE only after the views are set up; the fixed dot separator keeps
        // parseDouble working in any locale.
        String SCRENN_SIZE = precision.format(Utils.screenSize(this));
        Utils.ResizeBitmap(Utils.bits, Utils.ediWidth, Utils.ediHeight);
        MainImageView = findViewById(R.id.mainImageView);
        // Mode 1 here, whereas the body screen uses mode 2.
        MainImageView.setMode(1);
        MainImageView.setLayoutParams(new RelativeLayout.LayoutParams(Edit_Activity.bWidth, Edit_Activity.bHeight));
        MainImageView.setWarpBitmap(Utils.bits);
        this.ivBack = findViewById(R.id.btnback);
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFaceShape.this.onBackPressed();
            }
        });
        Constant.SCRENN_SIZE = Double.parseDouble(SCRENN_SIZE);
        gpuImageBulgeDistortionFilter = new GPUImageBulgeDistortionFilter();
        gpuImageGlassSphereFilter = new GPUImageGlassSphereFilter();
        gpuImageWeakPixelInclusionFilter = new GPUImageWeakPixelInclusionFilter();
        gpuImageBulgeDistortionFilter.setScale(0.2f);
        gpuImageBulgeDistortionFilter.setRadius(0.2f);
        new GPUImageFilterTools.FilterAdjuster(gpuImageBulgeDistortionFilter);
        // A maximum of 200 lets getConvertedValue span 0.0 to 1.0 for the scale; progress 40 gives
        // 0.2, the same as the starting scale.
        int max = 200;
        this.Seek.setMax(max);
        this.Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Every progress value, whether below 10 or not, goes through getConvertedValue;
                // for example progress 150 gives 0.75 as the new scale.
                if (progress < 10) {
                    ActivityFaceShape.this.scael_size = ActivityFaceShape.this.getConvertedValue(progress);
                }
                if (progress >= 10) {
                    ActivityFaceShape.this.scael_size = ActivityFaceShape.this.getConvertedValue(progress);
                }
                // Runs on every progress change, including changes not made by the user, because
                // the fromUser flag is not checked.
                ActivityFaceShape.gpuImageBulgeDistortionFilter.setScale(ActivityFaceShape.this.scael_size);
            }
        });
        // A maximum of 100 limits the radius to 0.0 to 0.5; progress 40 gives 0.2, the starting
        // radius.
        this.seekRadius.setMax(100);
        this.seekRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                if (progress < 10) {
                    ActivityFaceShape.this.radious_size = ActivityFaceShape.this.getConvertedValue(progress);
                }
                if (progress >= 10) {
                    ActivityFaceShape.this.radious_size = ActivityFaceShape.this.getConvertedValue(progress);
                }
                // The radius is pushed to the static filter on every change, so it always matches
                // the slider position.
                ActivityFaceShape.gpuImageBulgeDistortionFilter.setRadius(ActivityFaceShape.this.radious_size);
            }
        });
        ((ViewStub) findViewById(R.id.stub_import)).inflate();
        // The panel exists only after the stub is inflated. Tapping it hides it and ends the
        // showcase.
        findViewById(R.id.panel_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFaceShape.this.isShowcaseShowing = false;
                v.setVisibility(View.GONE);
            }
        });
        this.ivHand = findViewById(R.id.hand1);
        this.ivShape = findViewById(R.id.shape_breast);
        this.ivShape1 = findViewById(R.id.shape_breast1);
        this.ivShape2 = findViewById(R.id.shape_breast2);
        this.ivShape3 = findViewById(R.id.shape_breast3);
        this.ivShape4 = findViewById(R.id.shape_breast4);
        this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        this.animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hand_come);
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
                // Four posts at 300, 400, 500 and 600 ms after the hand arrives step through
                // shape1 to shape4. Each run leaves exactly one of the five images visible, and
                // ivShape4 stays shown because nothing hides it afterwards.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityFaceShape.this.ivShape.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape1.setVisibility(View.VISIBLE);
                        ActivityFaceShape.this.ivShape2.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape3.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape4.setVisibility(View.GONE);
                    }
                }, 300L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityFaceShape.this.ivShape.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape1.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape2.setVisibility(View.VISIBLE);
                        ActivityFaceShape.this.ivShape3.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape4.setVisibility(View.GONE);
                    }
                }, 400L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityFaceShape.this.ivShape.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape1.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape2.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape3.setVisibility(View.VISIBLE);
                        ActivityFaceShape.this.ivShape4.setVisibility(View.GONE);
                    }
                }, 500L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityFaceShape.this.ivShape.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape1.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape2.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape3.setVisibility(View.GONE);
                        ActivityFaceShape.this.ivShape4.setVisibility(View.VISIBLE);
                    }
                }, 600L);
            }
        });
    }

    /**
     * Static, so it can be called without an activity instance; it prints Constant.x and
     * Constant.y to standard output.
     */
    public static void update() {
        System.out.println("MY_CORDS X: " + Constant.x + " y: " + Constant.y);
    }

    public static void filter_manager1() {
    }

    public void onClickSave(View v) {
        try {
            // The bitmap is copied from the drawing cache before the cache is disabled, because
            // disabling it releases the cached bitmap.
            MainImageView.setDrawingCacheEnabled(true);
            Utils.bits = Bitmap.createBitmap(Bitmap.createBitmap(MainImageView.getDrawingCache()));
            MainImageView.setDrawingCacheEnabled(false);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            Utils.show_Text(this, e.toString());
        }
    }

    public void onClickReDo(View v) {
        // The call is made when at least one of Constant.x or Constant.y is non-null; if both are
        // null, nothing happens.
        if (Constant.x != null || Constant.y != null) {
            filter_manager1();
        }
    }

    public void onClickUnDo(View v) {
    }

    /**
     * A linear map at 0.005 per step: 0 gives 0.0, 40 gives 0.2, 100 gives 0.5 and 200 gives 1.0,
     * so the slider maximum sets the upper bound of the result.
     */
    public float getConvertedValue(int intValue) {
        return ((intValue * 0.5f) / 100.0f) + 0.0f;
    }
}
