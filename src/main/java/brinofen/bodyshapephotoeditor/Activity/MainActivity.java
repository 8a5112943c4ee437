/*
 * Launcher that lets the user pick any image through the system picker, decodes it into a Bitmap
 * and opens Edit_Activity with it. The photo travels in the static Utils.bits rather than in the
 * intent, so it must be set before the edit screen starts. A failed decode shows a toast and stays
 * here. Back opens Back_Activity.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.Subfile.Utils;

import java.io.InputStream;

/**
 * Launcher. Its button picks a photo from the gallery, which opens in Edit_Activity; back leads
 * to the exit screen.
 */
public class MainActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a URI return at once and leave
        // Utils.bits untouched.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data that is not an image. An exception while opening
            // or reading also leaves bitmap null, so the check below covers both.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Utils.show_Text(this, "The picked file is not an image");
            return;
        }
        Utils.bits = bitmap;
        startActivity(new Intent(this, Edit_Activity.class));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Back_Activity.class));
        // Finishing removes the launcher, so it is not left under the exit screen.
        finish();
    }
}
