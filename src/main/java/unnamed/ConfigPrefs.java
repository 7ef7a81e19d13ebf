/*
 * Keeps SDK settings in the private SharedPreferences file "cas_config". Writes use apply(), so
 * they update memory at once and persist in the background. isReported() returns true until a
 * value is saved.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
    private SharedPreferences prefs;

    public ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("cas_config", Context.MODE_PRIVATE);
    }

    public void setDecodeType(final int decodeType) {
        prefs.edit().putInt("key_decode_type", decodeType).apply();
    }

    public void setReported(final boolean isReported) {
        prefs.edit().putBoolean("KEY_IS_REPORTED", isReported).apply();
    }

    public boolean isReported() {
        return prefs.getBoolean("KEY_IS_REPORTED", true);
    }
}
