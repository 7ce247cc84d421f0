/*
 * Shows the store rows, preselects the row named by the intent and, when the buy button is
 * pressed, tries to buy the sku of the checked row. A purchase that the billing service reports as
 * done is recorded in PromoPrefs and closes the screen; otherwise a toast reports that nothing was
 * bought.
 */
package zenrivan.live.moving.motion.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billing.BillingService;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.config.PromoPrefs;

/**
 * Lists what is for sale and marks the item named by "store_active_item" (0 all, 1 speed limit,
 * 2 resolution limit, 3 watermark). Buying asks the billing service; only a paid answer unlocks.
 */
public class StoreActivity extends Activity {
    /**
     * Ordered to match the store rows and the store_active_item indices, so a row position indexes
     * this array directly.
     */
    static final String[] SKUS = {PromoPrefs.SKU_ALL, PromoPrefs.SKU_SPEED, PromoPrefs.SKU_RESOLUTION, PromoPrefs.SKU_WATERMARK};

    private ListView mLvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        mLvStore = (ListView) findViewById(R.id.lv_store);
        mLvStore.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.store_items)));
        mLvStore.setItemChecked(getIntent().getIntExtra("store_active_item", 0), true);
        findViewById(R.id.btn_store_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(SKUS[mLvStore.getCheckedItemPosition()]);
            }
        });
    }

    private void buy(String sku) {
        // purchase answers synchronously and only true records the sku; finishing the screen
        // returns to the calling screen.
        if (BillingService.getInstance().purchase(this, sku)) {
            PromoPrefs.getInstance().setPurchased(sku);
            Toast.makeText(this, R.string.store_bought, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.store_not_bought, Toast.LENGTH_SHORT).show();
        }
    }
}
