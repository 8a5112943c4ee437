package brinofen.bodyshapephotoeditor.server_data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brinofen.bodyshapephotoeditor.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Grid of other apps: each cell shows an app's icon, loaded from its URL off the UI thread, and
 * its name.
 */
public class Applist_Adapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> urls;
    private final ArrayList<String> icons;
    private final ArrayList<String> names;

    public Applist_Adapter(Context context, ArrayList<String> urls, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return this.names.size();
    }

    @Override
    public Object getItem(int position) {
        return this.urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.app_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.app_name)).setText(this.names.get(position));
        final ImageView icon = view.findViewById(R.id.app_icon);
        final String iconUrl = this.icons.get(position);
        // The grid asks for the same cell again on each layout pass: a cell that already shows or
        // loads this icon keeps it.
        if (iconUrl.equals(icon.getTag())) {
            return view;
        }
        // The tag tells a recycled cell's late icon from the one it shows now.
        icon.setTag(iconUrl);
        icon.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(iconUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (iconUrl.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return view;
    }
}
