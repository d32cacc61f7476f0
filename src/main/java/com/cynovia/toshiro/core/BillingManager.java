package com.cynovia.toshiro.core;

import android.content.Context;

import com.cynovia.toshiro.a.BillingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the billing helper. premium here only records that the helper setup succeeded, not that
 * the user made a purchase.
 */
public class BillingManager {
    private BillingHelper helper = null;
    boolean premium = false;

    public BillingManager(Context context) {
        initHelper(context, null);
    }

    public BillingManager(Context context, BillingCallback callback) {
        initHelper(context, callback);
    }

    private void initHelper(Context context, BillingCallback callback) {
        helper = new BillingHelper(context, getPublicKey());
        helper.startSetup(new SetupResultListener(this, callback));
    }

    /**
     * Builds the public key by joining its parts in order. The order must match the key exactly.
     */
    private String getPublicKey() {
        List<String> keysParts = new ArrayList<>(4);

        keysParts.add("YOUR_LICENSE_KEY_PART_1");
        keysParts.add("YOUR_LICENSE_KEY_PART_2");
        keysParts.add("YOUR_LICENSE_KEY_PART_3");
        keysParts.add("YOUR_LICENSE_KEY_PART_4");

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keysParts.size(); i++) {
            builder.append(keysParts.get(i));
        }
        return builder.toString();
    }

    public void dispose() {
        if (helper != null) helper.dispose();
        helper = null;
        // Resets the flag so that checkPremium reports false after disposal.
        premium = false;
    }

    /**
     * Requests possible purchases and checks if the user is premium.
     *
     * @param callback The function to call after the work is done. Gets called
     *                 immediately with false if helper is null or not set up.
     */
    public void checkPremium(BillingCallback callback) {
        // The inventory is queried only after a successful setup. Otherwise the callback gets
        // false right away, on the calling thread.
        if (helper != null && premium) {
            helper.queryInventoryAsync(new PremiumInventoryListener(this, callback));
        } else {
            callback.onPremiumChecked(false);
        }
    }
}
