/*
 * Reads and writes strings in the private "app_prefs" preferences file.
 */
package brinofen.bodyshapephotoeditor.server_data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences.
 */
public class PreferencesUtils {
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        this.preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        // Each call builds a new wrapper over the application context, so no Activity is held.
        // Every instance reads the same file.
        return new PreferencesUtils(context.getApplicationContext());
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public String getPrefString(String key) {
        return this.preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply() saves in the background, and later reads see the new value at once.
        this.preferences.edit().putString(key, value).apply();
    }
}
