/*
 * Stand-in for the Play Store's billing service, which can't run here: it sells four
 * subscriptions, and each purchase answers unpaid.
 * On a phone the store app answers the app's bind; under Robolectric the host registers this.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class BillingStore extends IInAppBillingService.Stub {
    /**
     * Product id to price and title, in product id order.
     */
    private static final Map<String, String[]> CATALOGUE = new TreeMap<>();

    static {
        CATALOGUE.put("onemonth", new String[]{"$9.99", "1 month"});
        CATALOGUE.put("threemonths", new String[]{"$24.99", "3 months"});
        CATALOGUE.put("sixmonths", new String[]{"$44.99", "6 months"});
        CATALOGUE.put("oneyear", new String[]{"$79.99", "1 year"});
    }

    private final Context context;

    public BillingStore(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (Map.Entry<String, String[]> product : CATALOGUE.entrySet()) {
            if (asked.contains(product.getKey()))
                details.add(json("productId", product.getKey(), "type", type,
                        "price", product.getValue()[0], "title", product.getValue()[1]));
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent(context, Purchase.class).putExtra("productId", sku);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    private static String json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2)
                object.put((String) pairs[i], pairs[i + 1]);
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The store's purchase screen: it answers at once, unpaid.
     */
    public static class Purchase extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every purchase here ends cancelled, with response code 1 and RESULT_CANCELED; the
            // Play Store's screen lets the user pay and then answers RESULT_OK with the purchase
            // data and signature.
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
