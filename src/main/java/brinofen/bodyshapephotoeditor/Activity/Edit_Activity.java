/*
 * Hosts the editing screen: the picture in Utils.bits is resized and shown in a frame, and each
 * tool button snapshots that frame back into Utils.bits before starting a tool activity for a
 * result. When a tool returns RESULT_OK with request code 1 to 4, setLayout reloads Utils.bits
 * into the frame, so Utils.bits carries the picture between this screen and the tools. The done
 * button snapshots the frame, scales it to the screen size and writes it as a JPEG under DCIM in a
 * folder named after the app. It then opens Share_Activity with the file path and shows an
 * interstitial ad if one has loaded.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class Edit_Activity extends AppCompatActivity {

    private FrameLayout frameLayout;
    File GalleryFolder;
    String applicationName;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    /**
     * Set by setLayout to the resized picture, with bHeight and bWidth holding its size.
     */
    public static Bitmap bitmap;
    /**
     * Path of the last saved JPEG, set in saveImage and passed to Share_Activity as the "imageID"
     * extra.
     */
    public static String outputPath;
    public static int bHeight;
    public static int bWidth;
    // WarpView's grid has warpSize / 6 cells a side.
    public static int warpSize = 600;
    Bitmap bmp;
    private DisplayMetrics displayMetrics;

    /**
     * Screen size in pixels, taken in onCreate; setLayout fits the picture into it minus 250
     * pixels of height.
     */
    public static int screenHeight;
    public static int screenWidth;
    private int id;

    ImageView ivBack;
    ImageView ivSlim;
    ImageView ivTall;
    ImageView ivShape;
    ImageView ivFace;
    ImageView ivDone;

    private LinearLayout linearLayout;

    /**
     * Loaded once from onCreate; set back to null when the ad is dismissed, fails to show or fails
     * to load, and no other line here loads another.
     */
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Starts the ads SDK; nothing waits on the empty listener, and loadAd is called right
        // after.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadAd();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        // Must be set before setLayout runs, as it sizes the picture from them.
        screenHeight = this.displayMetrics.heightPixels;
        screenWidth = this.displayMetrics.widthPixels;
        BindView();
        setLayout();
        initView();
    }

    private void initView() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id = R.id.back;
                // Same navigation as onBackPressed.
                startActivity(new Intent(Edit_Activity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });

        ivSlim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tool receives a snapshot of the frame as shown on screen, not the untouched
                // original.
                Utils.bits = getFrameBitmape();
                id = R.id.slim;
                // Slim and face use request code 1, tall and shape code 2; onActivityResult treats
                // both the same way.
                startActivityForResult(new Intent(Edit_Activity.this, ActivitySlimTrim.class), 1);
            }
        });

        ivTall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.bits = getFrameBitmape();
                startActivityForResult(new Intent(Edit_Activity.this, ActivityMakeTall.class), 2);
            }
        });

        ivShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.bits = getFrameBitmape();
                id = R.id.shape;
                startActivityForResult(new Intent(Edit_Activity.this, ActivityBodyShape.class), 2);
            }
        });

        ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.bits = getFrameBitmape();
                startActivityForResult(new Intent(Edit_Activity.this, ActivityFaceShape.class), 1);

            }
        });

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the app name names the folder, createFolder sets GalleryFolder,
                // and saveImage builds the file path from GalleryFolder.
                applicationName = getResources().getString(R.string.app_name);
                GalleryFolder = createFolder();
                Utils.bits = getFrameBitmape();
                bmp = Utils.bits;
                // The saved image is scaled to the full screen size rather than the frame size,
                // and saveImage writes bmp.
                bmp = Utils.ResizeBitmap(bmp, screenWidth, screenHeight);

                if (saveImage()) {
                    id = R.id.done;

                    // The saved file's path goes to Share_Activity; showInterstitial then shows
                    // the ad only if one finished loading.
                    Edit_Activity.this.startActivity(new Intent(Edit_Activity.this, Share_Activity.class).putExtra("imageID", outputPath));
                    showInterstitial();

                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void BindView() {
        this.ivBack = findViewById(R.id.back);
        this.relativeLayout = findViewById(R.id.rel);
        this.frameLayout = findViewById(R.id.frame);
        this.imageView = findViewById(R.id.img);
        this.linearLayout = findViewById(R.id.footer);
        this.ivSlim = findViewById(R.id.slim);
        this.ivTall = findViewById(R.id.tall);
        this.ivShape = findViewById(R.id.shape);
        this.ivFace = findViewById(R.id.face);
        this.ivDone = findViewById(R.id.done);
    }

    public void setLayout() {
        // Reads Utils.bits and writes the resized picture back, so the next snapshot and the tools
        // start from the fitted size.
        bitmap = Utils.bits;
        // 250 pixels are taken from the height: on a 1080 x 2340 screen the picture is fitted into
        // 1080 x 2090 and Utils.ediHeight becomes 2090.
        Utils.ediHeight = screenHeight - 250;
        Utils.ediWidth = screenWidth;

        bitmap = Utils.ResizeBitmap(bitmap, screenWidth, screenHeight - 250);

        bHeight = bitmap.getHeight();
        bWidth = bitmap.getWidth();

        // Frame and image both take the bitmap's exact size, so a snapshot of the frame has the
        // picture's pixel size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bWidth, bHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(3, 3, 3, 3);
        this.frameLayout.setLayoutParams(layoutParams);

        this.imageView.setLayoutParams(new FrameLayout.LayoutParams(bWidth, bHeight, Gravity.CENTER));
        this.imageView.setImageBitmap(bitmap);
        Utils.bits = bitmap;
    }

    /**
     * Renders the whole frame into its drawing cache and takes a bitmap from it through
     * createBitmap, then destroys and disables the cache again.
     */
    public Bitmap getFrameBitmape() {
        this.frameLayout.postInvalidate();
        this.frameLayout.setDrawingCacheEnabled(true);
        this.frameLayout.buildDrawingCache();
        Bitmap frame = Bitmap.createBitmap(this.frameLayout.getDrawingCache());
        this.frameLayout.destroyDrawingCache();
        this.frameLayout.setDrawingCacheEnabled(false);
        return frame;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes 1 to 4 rebuild the view from Utils.bits, while cancelled results and other codes
        // leave it unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode != 3) {
                        if (requestCode != 4) {
                            return;
                        }
                    }
                }
            }
            setLayout();
        }
    }

    /**
     * Uses DCIM/<app name> on shared storage, creating it if absent; if it cannot be made, opening
     * the file in saveImage fails and that returns false.
     */
    private File createFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), applicationName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Returns false when the output file cannot be opened or written, closing it in the latter
     * case.
     */
    private boolean saveImage() {

        // Needs GalleryFolder and bmp to be set first, as the done button does.
        outputPath = getOutPutPath();
        File file = new File(outputPath);

        // The name carries the current millisecond, so an existing file is only found here when
        // two saves fall in the same millisecond; it is then replaced.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out;
        try {
            Uri.parse("file://" + file.getPath());
            out = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // JPEG at quality 80; the stream is flushed and closed before the media scanner is
            // told about the file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            // Both the scanner connection and the broadcast in refreshGallery announce the new
            // file.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpg"}, null);
            refreshGallery(file);
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                out.close();
            } catch (Exception e3) {
            }
            return false;
        }

        return true;

    }

    private void refreshGallery(File path) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(path));
        sendBroadcast(intent);
    }

    /**
     * For example, a clock reading of 1700000000000 gives <folder>/img_1700000000000.jpg.
     */
    public String getOutPutPath() {
        return GalleryFolder.getAbsolutePath() + "/" + "img_" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public void onBackPressed() {
        this.id = R.id.back;
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in this task to the front and
        // closes the activities above it, rather than adding a new one.
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from the AdMob_InterstitialAd string resource; the ad is only ready
        // once onAdLoaded stores it.
        InterstitialAd.load(this, getString(R.string.AdMob_InterstitialAd), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAdMob = interstitialAd;
                Log.i("ContentValues", "onAdLoaded");
                mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        mInterstitialAdMob = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        mInterstitialAdMob = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("ContentValues", loadAdError.getMessage());
                mInterstitialAdMob = null;
            }
        });
    }

    private void showInterstitial() {
        // Does nothing while the ad is still loading or after it was used or failed, so saving
        // never waits on an ad.
        if (mInterstitialAdMob != null) {
            mInterstitialAdMob.show(this);
        }
    }
}
