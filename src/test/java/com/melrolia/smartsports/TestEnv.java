package com.melrolia.smartsports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

    /** The stand-in cloud server, started once per JVM on free ports. */
    public static synchronized CloudServer server() {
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
        CloudRequestData data = new CloudRequestData();
        data.getDatalist().add(item("UserId", account));
        data.getDatalist().add(item("Password", password));
        assertEquals(200, new CloudApi(app()).login(data, Utils.getLoginTypeByName(account)).getStatusCode());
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
        assertEquals(AntaActivity.class.getName(), next[0].getComponent().getClassName());
        AntaActivity main = Robolectric.buildActivity(AntaActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static CloudRequestDataItem item(String key, String value) {
        CloudRequestDataItem i = new CloudRequestDataItem();
        i.setKey(key);
        i.setValue(value);
        return i;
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
