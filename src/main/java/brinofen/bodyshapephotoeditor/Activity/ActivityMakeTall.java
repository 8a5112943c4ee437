/*
 * Lets the user pick a horizontal band of a photo and stretch it vertically. The photo comes from
 * the shared Utils.bits, is scaled to the screen and shown with two draggable dividers whose
 * positions go into the static fields TTT, TTB and TBT, where each divider's drag is bounded by
 * the other's value. Tapping mainbtn captures the displayed photo, cuts it at those rows into
 * three stacked slices, and the seek bar then redraws only the middle slice taller. Apply captures
 * the stacked slices back into Utils.bits and finishes, while back or a failed cut returns to
 * divider mode.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.TouchChangeListener;
import brinofen.bodyshapephotoeditor.Subfile.Utils;

/**
 * Acts as listener for its own seek bar, buttons and divider drags; the TouchChangeListener
 * callback TouchUP does nothing here.
 */
public class ActivityMakeTall extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, TouchChangeListener {

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    Bitmap bitmap;
    boolean isEditMode;
    Bitmap launcherBitmap;
    RelativeLayout BottomLayout;
    /**
     * Unstretched middle slice; each seek-bar change redraws from this bitmap, so stretches never
     * build on one another.
     */
    Bitmap bmCenter;
    FrameLayout flSlider;
    ImageButton imgBtnBack;
    ImageButton imgBtnDone;
    LinearLayout llEditor;
    ImageButton main;
    ImageButton next;
    ImageView photoView;
    RelativeLayout rlCropper;
    int screenHeight;
    int screenWidth;
    SeekBar seekBar;
    RelativeLayout seek_rel;
    ImageView showcase;
    Rect bmprect;
    int photoHeight;
    /**
     * Photo to be cut: first the unscaled Utils.bits, then replaced by the photoView capture when
     * mainbtn is tapped.
     */
    Bitmap src;
    // Top position of the upper divider
    public static int TTT;
    // Top position of the lower divider
    public static int TBT = 180;
    // Lower limit of the upper divider, used to bound the lower divider
    public static int TTB = 150;
    private DisplayMetrics displayMetrics;

    ImageView ivBottom;
    ImageView ivCenter;
    ImageView ivTop;
    RelativeLayout toply;
    TextView tvHeader;
    /**
     * Pixel height of the divider drawable, used as the minimum gap between the two dividers.
     */
    private int thumbH;
    /**
     * Largest top margin the lower divider may take: source height minus half the divider height.
     */
    private int bitmapHeightLimit;
    public void clickApply(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.tall_shape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.screenHeight = this.displayMetrics.heightPixels;
        this.screenWidth = this.displayMetrics.widthPixels;
        // Screen size goes into Utils before initView, which scales the photo against Utils.h and
        // Utils.w.
        Utils.h = this.screenHeight;
        Utils.w = this.screenWidth;
        this.src = Utils.bits;
        // Views must be bound before initView wires listeners and layout parameters on them.
        BindView();
        initView();
    }

    private void initView() {
        this.imgBtnBack.setOnClickListener(this);
        this.imgBtnDone.setOnClickListener(this);
        this.main.setOnClickListener(this);
        toply.setOnTouchListener(topTouch);
        BottomLayout.setOnTouchListener(bottomTouch);
        this.seekBar.setMax(100);
        // Starting progress; it draws nothing until a cut exists.
        this.seekBar.setProgress(25);
        this.seekBar.setOnSeekBarChangeListener(this);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so thumbH is read without loading the divider's pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.divider, options);
        thumbH = options.outHeight;
        // Uses src before scaling, so this limit is in the unscaled photo's pixels.
        bitmapHeightLimit = src.getHeight() - options.outHeight/2;
        this.launcherBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Only Utils.bits is replaced; src still refers to the unscaled bitmap until mainbtn
        // recaptures it.
        Utils.bits = scaleDownLargeImageWithAspectRatio(Utils.bits);
        this.photoView.setImageBitmap(Utils.bits);
        this.showcase = findViewById(R.id.showcase);
        this.showcase.setVisibility(View.VISIBLE);
        // The showcase overlay is visible on start and goes away on its first tap.
        this.showcase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityMakeTall.this.showcase.setVisibility(View.GONE);
            }
        });
        // Runs once, at the first draw after layout, because only then is photoView measured; it
        // records photoHeight for the lower divider's clamp and places the dividers at a third and
        // a half of the view height.
        this.photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                ActivityMakeTall.this.photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                ActivityMakeTall.this.photoHeight = ActivityMakeTall.this.photoView.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ActivityMakeTall.this.ivTop.getLayoutParams();
                layoutParams.topMargin = ActivityMakeTall.this.photoView.getHeight() / 3;
                ActivityMakeTall.this.ivTop.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ActivityMakeTall.this.ivBottom.getLayoutParams();
                layoutParams1.topMargin = ActivityMakeTall.this.photoView.getHeight() / 2;
                ActivityMakeTall.this.ivBottom.setLayoutParams(layoutParams1);
                return true;
            }
        });


        // For a 1200-row source: top = 400 - 240 = 160 and bottom = 240 + 200 = 440.
        int top = src.getHeight() / 3 - src.getHeight() / 5;
        int bottom = (src.getHeight() / 5) + (src.getHeight() / 6);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams = (RelativeLayout.LayoutParams) ivBottom.getLayoutParams();
        layoutParams.topMargin = bottom;
        // The lower divider's row starts at the same value as its margin.
        TBT = bottom;
        // The upper divider's rows start over, as on the first visit, not where a previous visit
        // left them.
        TTT = 0;
        // TTB also starts over, so the lower divider's lower bound does not carry over from an
        // earlier visit.
        TTB = 150;
    }

    private void BindView() {
        this.tvHeader = findViewById(R.id.screen_title);
        this.imgBtnBack = findViewById(R.id.ivBack);
        this.imgBtnDone = findViewById(R.id.btnApply);
        this.main = findViewById(R.id.mainbtn);
        this.next = findViewById(R.id.imgBtnNext);
        this.ivTop = findViewById(R.id.thumbTop);
        this.toply = findViewById(R.id.thumbToplay);
        this.BottomLayout = findViewById(R.id.thumbBottomlay);
        this.ivBottom = findViewById(R.id.thumbBottom);
        this.rlCropper = findViewById(R.id.rl_cropper);
        this.photoView = findViewById(R.id.imageView1);
        this.llEditor = findViewById(R.id.llEditor);
        this.flSlider = findViewById(R.id.slider);
        this.seekBar = findViewById(R.id.seek1);
        this.seek_rel = findViewById(R.id.rel);
    }

    /**
     * Only the center slice is stretched, by half the progress: progress 25 adds 12 px of height,
     * and width stays the same. bmCenter and bmprect exist only after the split in onClick, and
     * ivCenter only once it has succeeded: a failed first split has nothing to redraw.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.ivCenter == null) {
            return;
        }
        int v = progress / 2;
        RectF rectF = new RectF(0.0f, 0.0f, this.bmCenter.getWidth(), this.bmCenter.getHeight() + v);
        Bitmap output = Bitmap.createBitmap((int) rectF.right, (int) rectF.bottom, Bitmap.Config.ARGB_8888);
        // bmprect covers the whole slice and rectF is v rows taller, so the copy is scaled
        // vertically to fill the new height.
        new Canvas(output).drawBitmap(this.bmCenter, this.bmprect, rectF, null);
        this.ivCenter.setImageBitmap(output);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void TouchUP() {
    }

    /**
     * Offset from the finger to the dragged view's top, shared by both dividers and reset on every
     * ACTION_DOWN.
     */
    private int yDelta;
    /**
     * Drags the lower divider's layout: its top margin follows the finger, but a move is applied
     * only while it stays below the upper divider and above bitmapHeightLimit.
     */
    View.OnTouchListener bottomTouch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int y = (int) event.getRawY();
            // Masking drops the pointer index bits.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ivBottom.setBackgroundResource(R.drawable.line_down);
                    // Keeping the finger's offset into the view stops the divider from jumping to
                    // the finger on the first move.
                    yDelta = y - ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    ivBottom.setBackgroundResource(R.drawable.line_down);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int topMargin = y - yDelta;
                    // With photoHeight 1000, a drag to 980 is pulled back to 930.
                    if (topMargin > (photoHeight-70)) {
                        topMargin = photoHeight-70;
                    }
                    // The lower divider must stay more than one divider height below TTB; moves
                    // outside the range are dropped and the divider stays put.
                    if (topMargin > TTB + thumbH && topMargin < bitmapHeightLimit) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        ActivityMakeTall.TBT = topMargin;
                        params.topMargin = topMargin;
                        // TBT, the row where the bottom slice starts, is 20 px below the layout's
                        // top margin.
                        ActivityMakeTall.TBT += 20;
                        view.setLayoutParams(params);
                        break;
                    }
                    break;
            }
            return true;
        }
    };

    boolean createflag = false;
    /**
     * Drags the upper divider's layout; a move is applied only while its top margin stays above 0
     * and at least one divider height above TBT.
     */
    View.OnTouchListener topTouch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ivTop.setBackgroundResource(R.drawable.line_up);
                    yDelta = y - ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    ivTop.setBackgroundResource(R.drawable.line_up);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int topMargin = y - yDelta;
                    if (topMargin < TBT - thumbH && topMargin > 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        ActivityMakeTall.TTT = topMargin;
                        params.topMargin = topMargin;
                        // TTB is 20 px above the upper divider's row and is the floor the lower
                        // divider keeps clear of.
                        ActivityMakeTall.TTB = TTT - 20;
                        view.setLayoutParams(params);
                        break;
                    }
                    break;
            }
            return true;
        }
    };
    boolean touchflag = true;

    /**
     * In edit mode, back returns to divider mode instead of leaving; otherwise the screen finishes
     * with RESULT_OK and whatever Utils.bits holds.
     */
    public void onBackPressed() {
        if (this.isEditMode) {
            // Progress 0 makes onProgressChanged redraw the middle slice at its own height, since
            // ivCenter stays set.
            this.seekBar.setProgress(0);
            this.imgBtnDone.setVisibility(View.GONE);
            this.main.setVisibility(View.VISIBLE);
            this.touchflag = true;
            this.createflag = false;
            this.isEditMode = false;
            this.rlCropper.setVisibility(View.VISIBLE);
            this.flSlider.setVisibility(View.VISIBLE);
            this.llEditor.setVisibility(View.GONE);
            this.seek_rel.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    int shortLength;

    /**
     * Leaves an image that already fits the screen at scale 1, since source and target rectangles
     * are equal; otherwise it scales uniformly to fit within the screen width and the screen
     * height minus mar_pic. A 2160x2000 image on a 1080-wide screen whose usable height is at
     * least 1000 gets scale 0.5 and becomes 1080x1000.
     */
    Bitmap scaleDownLargeImageWithAspectRatio( Bitmap bmImage) {
        Matrix matrix = new Matrix();
        if (bmImage.getHeight() <= Utils.h && bmImage.getWidth() <= Utils.w) {
            RectF mySrc = new RectF(0, 0, bmImage.getWidth(), bmImage.getHeight());
            RectF myDst = new RectF(0, 0, bmImage.getWidth(), bmImage.getHeight());
            matrix.setRectToRect(mySrc, myDst, Matrix.ScaleToFit.CENTER);
        } else {
            RectF mySrc = new RectF(0, 0, bmImage.getWidth(), bmImage.getHeight());
            RectF myDst = new RectF(0, 0, Utils.w, (Utils.h - getResources().getDimension(R.dimen.mar_pic)));
            matrix.setRectToRect(mySrc, myDst, Matrix.ScaleToFit.CENTER);
        }
        // Filtering is on, so downscaled pixels are smoothed.
        return Bitmap.createBitmap(bmImage, 0, 0, bmImage.getWidth(), bmImage.getHeight(), matrix, true);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApply:
                // Only after a cut is the stacked layout captured; otherwise Utils.bits keeps the
                // scaled photo from initView or the capture from an earlier mainbtn tap.
                if (createflag) {
                    this.llEditor.setDrawingCacheEnabled(true);
                    Bitmap bitmap = this.llEditor.getDrawingCache();
                    // Keeps every row of the captured layout and drops shortLength / 2 columns
                    // from the left.
                    Utils.bits = Bitmap.createBitmap(bitmap, this.shortLength / 2, 0, bitmap.getWidth() - (this.shortLength / 2), bitmap.getHeight());
                    this.llEditor.setDrawingCacheEnabled(false);
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.ivBack:
                if (this.isEditMode) {
                    this.seekBar.setProgress(0);
                    this.imgBtnDone.setVisibility(View.GONE);
                    this.main.setVisibility(View.VISIBLE);
                    this.touchflag = true;
                    this.createflag = false;
                    this.isEditMode = false;
                    this.rlCropper.setVisibility(View.VISIBLE);
                    this.flSlider.setVisibility(View.VISIBLE);
                    this.llEditor.setVisibility(View.GONE);
                    this.seek_rel.setVisibility(View.GONE);
                    return;
                }
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.mainbtn:
                this.photoView.setDrawingCacheEnabled(true);
                // Capturing the view rather than the bitmap gives src the view's pixel size, the
                // same units as the divider margins TTT and TBT used as rows below.
                Utils.bits = Bitmap.createBitmap(photoView.getDrawingCache());
                this.photoView.setDrawingCacheEnabled(false);
                this.src = Utils.bits;
                try {
                    this.main.setVisibility(View.GONE);
                    this.imgBtnDone.setVisibility(View.VISIBLE);
                    this.rlCropper.setVisibility(View.GONE);
                    this.flSlider.setVisibility(View.GONE);
                    this.next.setVisibility(View.GONE);
                    this.llEditor.setVisibility(View.VISIBLE);
                    // Edit mode is set before the cut, so a failed cut sends onBackPressed down
                    // its restore branch instead of finishing.
                    this.isEditMode = true;
                    this.seek_rel.setVisibility(View.VISIBLE);


                    int t;
                    int b;
                    // Rows are kept at 1 or more, so the top slice always has at least one row.
                    if (TTT < 1) {
                        t = 1;
                    } else {
                        t = TTT;
                    }
                    if (TBT < 1) {
                        b = 1;
                    } else {
                        b = TBT;
                    }
                    // Cuts at rows t and b: top is [0, t), middle [t, b), bottom [b, height); with
                    // t = 160 and b = 440 the middle is 280 rows tall.
                    Bitmap bmTop = Bitmap.createBitmap(this.src, 0, 0, this.src.getWidth(), t);
                    this.bmCenter = Bitmap.createBitmap(this.src, 0, t, this.src.getWidth(), b - t);
                    this.bmprect = new Rect(0, 0, this.bmCenter.getWidth(), this.bmCenter.getHeight());
                    Bitmap bmBottom = Bitmap.createBitmap(this.src, 0, b, this.src.getWidth(), this.src.getHeight() - b);
                    ImageView ivTop = findViewById(R.id.ivTop);
                    // ivCenter is assigned only after all three slices were cut, so
                    // onProgressChanged never draws from a failed cut.
                    this.ivCenter = findViewById(R.id.ivCenter);
                    ImageView ivBottom = findViewById(R.id.ivBottom);
                    ivTop.setImageBitmap(bmTop);
                    this.ivCenter.setImageBitmap(this.bmCenter);
                    ivBottom.setImageBitmap(bmBottom);
                    this.touchflag = false;
                    this.createflag = true;
                    return;
                } catch (Exception e) {
                    onBackPressed();
                    return;
                }
            default:
                return;
        }
    }
}
