package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.velverio.android.R;
import com.velverio.android.parse.MatchboxUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests, against the Parse Server of stubs/parse-server: it empties the
 * server's classes before each test, seeds over REST with the master key, and waits for callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String PASSWORD = "secret";
    protected static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void purge() throws Exception {
        for (String className : new String[]{"_User", "_Session", "Matches", "Reports", "Pushes"})
            rest("DELETE", "purge/" + className, null);
    }

    @After
    public void destroyParse() {
        Parse.destroy();
    }

    /**
     * A call to the server with the master key; body is JSON, leniently written ('text', bare keys).
     */
    protected static JSONObject rest(String method, String path, String body) throws Exception {
        return new JSONObject(new String(send(method, path, "application/json",
                body == null ? null : new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    private static byte[] send(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Master-Key", "matchbox-master-key");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            in.transferTo(answer);
            return answer.toByteArray();
        }
    }

    /**
     * A user with the given fields (JSON without its braces); returns its id.
     */
    protected static String seedUser(String username, String fields) throws Exception {
        return rest("POST", "users", ("{username:'" + username + "', password:'" + PASSWORD + "', " + fields).replaceAll(",\\s*$", "") + "}").getString("objectId");
    }

    /**
     * Uploads one of the app's images; returns it as a File field value.
     */
    protected static String photo() throws Exception {
        JSONObject file = new JSONObject(new String(send("POST", "files/Image.png", "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/minions1.png"))), StandardCharsets.UTF_8));
        return "{__type:'File', name:'" + file.getString("name") + "', url:'" + file.getString("url") + "'}";
    }

    /**
     * A Date field value, fromNow milliseconds from now.
     */
    protected static String date(long fromNow) {
        return "{__type:'Date', iso:'" + Instant.ofEpochMilli(System.currentTimeMillis() + fromNow) + "'}";
    }

    protected static String pointer(String id) {
        return "{__type:'Pointer', className:'_User', objectId:'" + id + "'}";
    }

    /**
     * Answers the app's bind to the store with the billing stand-in, as the store app does on a phone.
     */
    protected static void bindStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingStore"), new BillingStore(RuntimeEnvironment.getApplication()));
    }

    /**
     * Hands the started purchase back with the store's answer, or in its place a paid one; returns the product.
     */
    protected static String handBackPurchase(Activity activity, boolean paid) {
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String product = purchase.getStringExtra("productId");
        Activity store = Robolectric.buildActivity(BillingStore.Purchase.class, purchase).setup().get();
        Intent paidAnswer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + product + "\", \"purchaseTime\":" + System.currentTimeMillis() + ", \"autoRenewing\":true}");
        shadowOf(activity).callOnActivityResult(1001, paid ? Activity.RESULT_OK : shadowOf(store).getResultCode(),
                paid ? paidAnswer : shadowOf(store).getResultIntent());
        return product;
    }

    protected static MatchboxUser signIn(String username) throws ParseException {
        return (MatchboxUser) ParseUser.logIn(username, PASSWORD);
    }

    /**
     * Runs the main looper until done holds, for 10 s at most.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
        }
        fail("timed out");
    }
}
