/*
 * Base class for Robolectric tests that need a network. It starts one StandIn server per test
 * class and routes every HTTP and HTTPS connection in the JVM through it as a proxy, configuring
 * TLS to accept its certificate. It also offers a helper that stores a saved card and a waitFor
 * loop that keeps the main looper running while background threads finish.
 */
package base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import base.miscutilities.CardDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;

import standin.StandIn;

/** Starts the stand-in servers for a test class and points the app's JVM at them. */
public abstract class AppTestBase {
    /**
     * Static so subclasses and their static helpers can tell it about bookings and read the
     * requests it recorded.
     */
    protected static StandIn server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new StandIn();
        // The port that start returns is used as the proxy port for both schemes. LauncherTest
        // changes http.proxyPort temporarily to simulate failures.
        String port = String.valueOf(server.start(0));
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        // These JSSE properties make HTTPS clients trust the certificate in this PKCS12 file,
        // which lets the proxied TLS connections succeed.
        System.setProperty("javax.net.ssl.trustStore", "stubs/standin/standin.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
    }

    /** A card the user saved earlier, ending in 1234. */
    protected static void saveCard(Context context) {
        // Stored through the app's own SharedPrefrenceHelper, so the app reads the card back as if
        // the user had saved it.
        CardDetailsModel card = new CardDetailsModel();
        card.setCardNumber("4111111111111234");
        card.setCVV("123");
        card.setExpiryMonth("12");
        card.setExpiryYear("30");
        new SharedPrefrenceHelper(context).putCardModel(card);
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    public static void waitFor(BooleanSupplier condition) {
        // A 20-second deadline. Each pass idles the main looper before checking, then sleeps 20 ms
        // so worker threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
