/*
 * Shows the picture whose file path arrives under "imageID" and shares it. The button wraps the
 * file in a FileProvider content URI and sends it through a chooser.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import brinofen.bodyshapephotoeditor.R;

import java.io.File;

/**
 * Shows the photo saved at the path under "imageID" and shares it with other apps.
 */
public class Share_Activity extends AppCompatActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        this.imagePath = getIntent().getStringExtra("imageID");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(this.imagePath));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority is the package name plus ".fileprovider". getUriForFile throws
                // IllegalArgumentException when the file lies outside the paths that provider
                // declares.
                Uri uri = FileProvider.getUriForFile(Share_Activity.this, getPackageName() + ".fileprovider", new File(imagePath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The grant lets the receiving app read the content URI without any storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }
}
