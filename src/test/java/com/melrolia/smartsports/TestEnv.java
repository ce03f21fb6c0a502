package com.melrolia.smartsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.CloudServer;
import standin.PkServer;

/** Shared test setup: the stand-in server, the app pointed at it, a signed-in user, waiting for work. */
public final class TestEnv {
    private static CloudServer server;
    private static PkServer pkServer;

    private TestEnv() {
    }

    /**
     * The stand-in cloud server, started once per JVM on free ports. The host's clock, which Robolectric starts at
     * 1970 in each test while the app's own code reads the machine's date, is set to the machine's date here.
     */
    public static synchronized CloudServer server() {
        if (SystemClock.uptimeMillis() < 86400000L) SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (server == null) {
            try {
                server = CloudServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The PK room server stand-in, started once per JVM on a free port. */
    public static synchronized PkServer pkServer() {
        if (pkServer == null) {
            try {
                pkServer = new PkServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return pkServer;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes the server settings as usersetting/ServerSettingActivity does (SET_PASSWORD_SETTING left alone). */
    public static void pointAppAtServer() {
        Utils.getSharedPreferences(app()).edit()
                .putString("cloud_ip_address", "127.0.0.1")
                .putString("cloud_port", String.valueOf(server().port()))
                .putString("cloud_upload_history_data_port", String.valueOf(server().uploadPort()))
                .putString("pk_server_ip_address", PkServer.HOST)
                .putString("pk_server_port", String.valueOf(pkServer().getPort()))
                .commit();
    }

    /**
     * A verified account with a complete profile (made if the server has none under this name), signed in
     * through the app's own log-in calls as LoginActivity makes them. Returns the user's _id.
     */
    public static String signedInUser(String account, String password) {
        pointAppAtServer();
        String id = server().userId(account);
        if (id == null) id = server().addUser(account, password, true);
        assertEquals(200, new CloudApi(app()).login(form("UserId", account, "Password", password),
                Utils.getLoginTypeByName(account)).getStatusCode());
        app().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("email", account).putString("password", password).commit();
        Utils.setSharedPreferenceValue(app(), "PASSWORD", password);
        assertEquals(200, new CloudApi(app()).getUsers().getStatusCode());
        return id;
    }

    /** Makes the app's bindService get a real BLEService (Robolectric creates no bound service itself). */
    public static BLEService bindBleService() {
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BLEService.class),
                service.onBind(null));
        return service;
    }

    /** The main screen as the launcher opens it for a signed-in user (see signedInUser); screens started before are dropped. */
    public static AntaActivity mainScreen(String account, String password) {
        signedInUser(account, password);
        bindBleService();
        shadowOf(app()).clearNextStartedActivities();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null, 10000);
        AntaActivity main = open(AntaActivity.class, next[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A request of key/value pairs, in order, as the app's screens build them. */
    public static CloudRequestData form(String... keyValues) {
        CloudRequestData d = new CloudRequestData();
        for (int i = 0; i < keyValues.length; i += 2) {
            CloudRequestDataItem item = new CloudRequestDataItem();
            item.setKey(keyValues[i]);
            item.setValue(keyValues[i + 1]);
            d.getDatalist().add(item);
        }
        return d;
    }

    /** Runs the main looper until the condition holds (work on threads / AsyncTask), failing after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in " + timeoutMs + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Like idleUntil, but the main looper's clock moves on too (timers, animations, the BLE link's and chip's delayed work). */
    public static void until(BooleanSupplier condition, long timeoutMs) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** until(condition, 20 s), but looking first: nothing runs when the condition holds already. */
    public static void until(BooleanSupplier condition) {
        if (!condition.getAsBoolean()) until(condition, 20000);
    }

    /** The next screen started from this one (or from anywhere, for null), waiting for it as until(condition) does. */
    public static Intent next(Activity from) {
        Intent[] got = new Intent[1];
        until(() -> (got[0] = from == null ? shadowOf(app()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Builds the started screen, which must be of this class. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, next(from));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A real PNG of one colour (for ads, shoe pictures, photos put on the server). */
    public static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
