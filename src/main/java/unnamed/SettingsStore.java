/*
 * Static wrappers over private SharedPreferences files, with no instance state. Every write uses
 * apply, so it lands in memory at once and on disk later.
 */
package unnamed;

import android.content.Context;

/**
 * Named preferences: the on-air channel under "OnAirChannel", read back by
 * MainActivity.loadOnAirChannel, and int values such as "settings".
 */
public class SettingsStore {

    private static final String ON_AIR_CHANNEL = "OnAirChannel";

    public static void saveChannel(Context context, String ip, String vport, String aport,
                                   String name, int mode) {
        // All five keys go into one edit, so a reader never sees the address of one channel with
        // the ports of another.
        context.getSharedPreferences(ON_AIR_CHANNEL, Context.MODE_PRIVATE).edit()
                .putString("ip", ip)
                .putString("vport", vport)
                .putString("aport", aport)
                .putString("name", name)
                .putInt("mode", mode)
                .apply();
    }

    public static void clear(Context context) {
        // Empties the whole OnAirChannel file, so a later read finds no saved channel at all.
        context.getSharedPreferences(ON_AIR_CHANNEL, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
