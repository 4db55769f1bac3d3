/*
 * Robolectric tests of how MainActivity sets up the engine and how its channel reaches the NFC
 * service. After setup, the activity's engine holds the generated plugin followed by
 * MethodChannelPlugin. Calls made through invokeMethod change the static URI, and a separately
 * built PaymentHceService answers SELECT with that URI. paymentUri and isEmulating are static and
 * shared with other test classes, so clearUri resets them after every test.
 */
package org.tortano.g1nkgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.FlutterEngineHandle;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tortano.g1nkgo.nfc.PaymentHceService;
import org.tortano.g1nkgo.nfc.PaymentHceServiceTest;

import plugins.MethodChannelPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void clearUri() {
        PaymentHceService.paymentUri = null;
        PaymentHceService.isEmulating = false;
    }

    @Test
    public void startedAppHandsTheDartUriToTheNfcService() {
        FlutterEngineHandle engine = Robolectric.buildActivity(MainActivity.class).setup().get().flutterEngine;
        // The registrant's plugin comes first, and the channel plugin follows it.
        assertEquals(2, engine.plugins.size());
        assertTrue(engine.plugins.get(0) instanceof AwesomeNotificationsPlugin);
        assertTrue(engine.plugins.get(1) instanceof MethodChannelPlugin);

        String uri = "g1nkgo://pay?to=bob&amount=3";
        assertNull(engine.invokeMethod(MethodChannelPlugin.CHANNEL, "startEmulation", uri));
        PaymentHceService service = Robolectric.buildService(PaymentHceService.class).create().get();
        byte[] response = service.processCommandApdu(PaymentHceServiceTest.SELECT, null);
        // The reply is the UTF-8 URI followed by a two-byte status word, which copyOf drops before
        // decoding.
        assertEquals(uri, new String(Arrays.copyOf(response, response.length - 2), StandardCharsets.UTF_8));
        // This is checked after the SELECT, because startEmulation never sets the flag itself.
        assertEquals(true, engine.invokeMethod(MethodChannelPlugin.CHANNEL, "isEmulating", null));

        engine.invokeMethod(MethodChannelPlugin.CHANNEL, "stopEmulation", null);
        // Once the URI is cleared, the same SELECT gets the not-found status word 6A 82.
        assertArrayEquals(new byte[]{106, -126}, service.processCommandApdu(PaymentHceServiceTest.SELECT, null));
        assertEquals(false, engine.invokeMethod(MethodChannelPlugin.CHANNEL, "isEmulating", null));
        assertSame(FlutterEngineHandle.NOT_IMPLEMENTED, engine.invokeMethod(MethodChannelPlugin.CHANNEL, "pay", null));
    }

    @Test
    public void skipFlagLeavesOnlyTheMethodChannelPlugin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set on an already created activity and a fresh engine is configured, so only
        // the plugins from this one call are counted.
        activity.delegate.settings.skipPluginRegistration = true;
        FlutterEngineHandle engine = new FlutterEngineHandle();
        activity.configureFlutterEngine(engine);
        assertEquals(1, engine.plugins.size());
        assertTrue(engine.plugins.get(0) instanceof MethodChannelPlugin);

        FlutterEngineHandle beforeCreate = new FlutterEngineHandle();
        // Without setup, onCreate never ran, so the delegate is null and configuration must still
        // add both plugins.
        Robolectric.buildActivity(MainActivity.class).get().configureFlutterEngine(beforeCreate);
        assertEquals(2, beforeCreate.plugins.size());
    }
}
