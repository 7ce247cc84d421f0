package zenrivan.live.moving.motion.photo.config;

import android.content.Context;
import android.content.SharedPreferences;

import zenrivan.live.moving.motion.photo.App;

/**
 * What was bought, kept in SharedPreferences as one true flag per sku. Only StoreActivity writes
 * a flag, after the billing service answered that the sku was paid.
 */
public class PromoPrefs {
    public static final String SKU_ALL = "sku_unlock_all";
    public static final String SKU_SPEED = "sku_unlock_speed_limitation";
    public static final String SKU_RESOLUTION = "sku_unlock_resolution_limitation";
    public static final String SKU_WATERMARK = "sku_remove_wm";

    private static PromoPrefs instance;

    public static PromoPrefs getInstance() {
        if (instance == null) {
            instance = new PromoPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("promo_prefs", Context.MODE_PRIVATE);
    }

    /**
     * True once anything was bought.
     */
    public boolean isActive() {
        return prefs().getAll().containsValue(true);
    }

    public boolean isActiveAll() {
        return prefs().getBoolean(SKU_ALL, false);
    }

    public boolean isUnlocked(String sku) {
        return isActiveAll() || prefs().getBoolean(sku, false);
    }

    public void setPurchased(String sku) {
        prefs().edit().putBoolean(sku, true).commit();
    }
}
