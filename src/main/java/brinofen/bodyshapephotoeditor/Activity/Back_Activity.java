/*
 * Shows an exit screen with a grid of promoted apps, and an exit dialog when back is pressed. The
 * app list is a JSON array kept in preferences under "exit_json". setAppInList reuses it while the
 * stored fetch time is under six hours old; otherwise, when online, it fetches a new list on a
 * background thread. A successful fetch stores the answer and the time, then runs setAppInList
 * again. That call now finds a fresh time and calls showMoreApps, which parses the array into the
 * three static lists and hands them to the grid's adapter.
 */
package brinofen.bodyshapephotoeditor.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import brinofen.bodyshapephotoeditor.R;
import brinofen.bodyshapephotoeditor.server_data.Applist_Adapter;
import brinofen.bodyshapephotoeditor.server_data.CallAPI;
import brinofen.bodyshapephotoeditor.server_data.Glob;
import brinofen.bodyshapephotoeditor.server_data.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Back_Activity extends AppCompatActivity {
    private Dialog dialog;
    GridView applist3;

    /**
     * Parallel lists filled index by index from the same JSON object, so entry i of each belongs
     * to one app; the item click handler reads listUrl1 at the clicked grid position.
     */
    public static ArrayList<String> listIcon1 = new ArrayList<>();
    public static ArrayList<String> listName1 = new ArrayList<>();
    public static ArrayList<String> listUrl1 = new ArrayList<>();

    private PreferencesUtils pref;
    /**
     * Whole hours since the last successful fetch, computed by setAppInList; 0 also stands for a
     * stored time that could not be read.
     */
    private int totalHours;
    /**
     * Set after a successful fetch, so an empty cached array or answer does not start another
     * fetch during this activity's life.
     */
    private boolean isAlreadyCall=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = PreferencesUtils.getInstance(this);

        bindview();
        // Chooses between the cached list and a new fetch; on a first run with nothing stored,
        // this ends in a fetch through showMoreApps.
        setAppInList();

    }
    private void bindview() {
        applist3=findViewById(R.id.applist3);
    }
    /**
     * True when a network is connected or connecting; both the exit dialog's banner and the fetch
     * decision depend on it.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press and cannot be cancelled by touch or back, so
        // one of its two buttons must be picked.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AdView adView = dialog.findViewById(R.id.adView);
        if (isOnline()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // INVISIBLE rather than GONE keeps the banner's space in the dialog layout.
            adView.setVisibility(View.INVISIBLE);
        }
        Button btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Back_Activity.this, MainActivity.class));
                finish();
                dialog.dismiss();
            }
        });
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, and System.exit then stops the process.
                finishAffinity();
                System.exit(0);
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * The request is started from a new thread so the network call does not block the UI thread;
     * only onSuccess acts, as the other two callbacks are empty.
     */
    private void callApiForApplist() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                // Asks for the exit category of the app identified by Glob.appID.
                String parameters = "app_id=" + Glob.appID + "&category=exit";

                CallAPI.callGet(url, parameters, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String resp) {
                        // Set first so that, if the stored answer is an empty array, the
                        // setAppInList call below does not fetch again.
                        isAlreadyCall=true;
                        System.out.println("Response-" + resp);
                        System.out.println("Code-" + code);

                        pref.setPrefString("exit_json", resp);

                        // Order matters: the time is stored first, so the following setAppInList
                        // computes about zero hours and shows the new list instead of fetching
                        // again.
                        setTimeForApp();
                        setAppInList();
                    }

                    @Override
                    public void onFailure(int code, String resp) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        });
        thread.start();
    }

    private void setAppInList() {
        Calendar calendar = Calendar.getInstance();
        // The time is formatted and parsed with this one pattern, so seconds are kept and
        // milliseconds dropped; default locale and time zone apply.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String current_time = simpleDateFormat.format(calendar.getTime());
        String store_time = pref.getPrefString("time_of_get_app_EXIT");

        try {
            Date currentDate = simpleDateFormat.parse(current_time);
            Date getDate = simpleDateFormat.parse(store_time);

            long differenceInMilliSeconds = (currentDate.getTime() - getDate.getTime());

            // Integer division truncates toward zero: a gap of 27,000,000 ms (7.5 h) gives 7, and
            // 21,540,000 ms (5 h 59 min) gives 5.
            totalHours = (int) (differenceInMilliSeconds / (1000 * 60 * 60));

        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unparsable stored time lands here and counts as 0 hours, which sends
            // control to showMoreApps.
            totalHours = 0;
        }

        // Under six hours the cache is shown; six or more, or a negative gap from a stored time in
        // the future, fetches when online and falls back to the cache offline.
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }

    }

    /**
     * Replaces the static lists only when the cached array has at least one entry, so an empty
     * array leaves any earlier contents in place.
     */
    private void showMoreApps() {
        String json1 = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(json1)) {
            try {
                JSONArray jsonArray = new JSONArray(json1);

                if (jsonArray.length() > 0) {
                    listName1.clear();
                    listUrl1.clear();
                    listIcon1.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString throws JSONException on a missing key, which ends the loop
                        // with the lists partly filled and no adapter set.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String appname = jsonObject.getString("app_name");
                        String url = jsonObject.getString("url");
                        String appimg = jsonObject.getString("app_img");

                        listIcon1.add(appimg);
                        listName1.add(appname);
                        listUrl1.add(url);
                    }

                    final Applist_Adapter adapterApp1 = new Applist_Adapter(this, listUrl1, listIcon1, listName1);
                    // setAdapter is posted to the UI thread because this method is also reached
                    // from the fetch callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applist3.setAdapter(adapterApp1);
                        }
                    });
                } else {
                    if(!isAlreadyCall) {
                        callApiForApplist();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!isAlreadyCall) {
            // Nothing is cached yet. As with an empty array, an empty answer is not asked for
            // again during this activity's life.
            callApiForApplist();
        }

        // The listener is set even when no list was loaded; it opens the URL at the clicked
        // position with ACTION_VIEW.
        applist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Uri uri = Uri.parse(listUrl1.get(index));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can handle the link.
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the current time in the pattern setAppInList parses, marking the last successful
     * fetch.
     */
    void setTimeForApp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        String current_time = simpleDateFormat.format(calendar.getTime());

        pref.setPrefString("time_of_get_app_EXIT", current_time);
    }
}
