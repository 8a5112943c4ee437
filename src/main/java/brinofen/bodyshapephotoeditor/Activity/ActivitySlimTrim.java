package brinofen.bodyshapephotoeditor.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.Utils;
import brinofen.bodyshapephotoeditor.Subfile.WarpView;

/**
 * Slim screen: the body screen without its hint, with the WarpView pulling the photo in toward
 * the finger. On save, the drawn result goes back to the caller through Utils.bits.
 */
public class ActivitySlimTrim extends Activity {
    private WarpView wrpview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.body_shape);
        findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySlimTrim.this.onBackPressed();
            }
        });
        this.wrpview = findViewById(R.id.signature_canvas);
        this.wrpview.setMode(0);
        this.wrpview.setLayoutParams(new RelativeLayout.LayoutParams(Edit_Activity.bWidth, Edit_Activity.bHeight));
        this.wrpview.setWarpBitmap(Utils.bits);
    }

    /**
     * Returns RESULT_OK so the caller can read the edited image from Utils.bits.
     */
    public void onClickSave(View v) {
        this.wrpview.setDrawingCacheEnabled(true);
        Utils.bits = Bitmap.createBitmap(this.wrpview.getDrawingCache());
        this.wrpview.setDrawingCacheEnabled(false);
        setResult(RESULT_OK);
        finish();
    }
}
