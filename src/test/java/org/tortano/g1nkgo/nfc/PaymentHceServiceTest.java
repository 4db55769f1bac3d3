/*
 * Robolectric tests of PaymentHceService as a host card emulation service: its manifest entry and
 * its replies to command APDUs. Each test sets the static paymentUri, builds a service and sends
 * it SELECT, GET DATA commands from getData, or malformed commands. Expected replies are data with
 * a two-byte status word appended by withStatus. A URI too long for one reply is fetched after the
 * SELECT in 240-byte fragments, by index. clearUri resets the shared statics after every test.
 */
package org.tortano.g1nkgo.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.nfc.cardemulation.HostApduService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentHceServiceTest {
    /**
     * An ISO 7816 SELECT by name: class 00, instruction A4, P1 04, P2 00 and Lc 7, followed by
     * seven AID bytes that match the aid-filter asserted in the manifest test.
     */
    public static final byte[] SELECT = {0, -92, 4, 0, 7, -16, 71, 49, 78, 75, 71, 79};

    static byte[] getData(int index) {
        // A GET DATA command (instruction CA) with P1 set to 0 and the fragment index in P2; the
        // cast keeps only the low byte of the index.
        return new byte[]{0, -54, 0, (byte) index};
    }

    static byte[] withStatus(byte[] data, int sw1, int sw2) {
        byte[] expected = Arrays.copyOf(data, data.length + 2);
        expected[data.length] = (byte) sw1;
        // The cast maps 0x90 to the byte -112, so withStatus(data, 0x90, 0) ends in -112, 0.
        expected[data.length + 1] = (byte) sw2;
        return expected;
    }

    static PaymentHceService service() {
        return Robolectric.buildService(PaymentHceService.class).create().get();
    }

    @After
    public void clearUri() {
        PaymentHceService.paymentUri = null;
        PaymentHceService.isEmulating = false;
    }

    @Test
    public void registeredForTheAidAsAPaymentService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> found = packageManager.queryIntentServices(
                new Intent(HostApduService.SERVICE_INTERFACE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(PaymentHceService.class.getName(), found.get(0).serviceInfo.name);
        // Android's card emulation binds only those APDU services that require this permission.
        assertEquals("android.permission.BIND_NFC_SERVICE", found.get(0).serviceInfo.permission);
        XmlResourceParser parser = found.get(0).serviceInfo.loadXmlMetaData(packageManager, HostApduService.SERVICE_META_DATA);
        String aid = null;
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            // Only start tags count, because getName also returns the name on an end tag; if there
            // are several aid-filter tags, the last one wins.
            if ("aid-filter".equals(parser.getName()) && parser.getEventType() == XmlResourceParser.START_TAG) {
                aid = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            }
        }
        assertEquals("F047314E4B474F", aid);
    }

    @Test
    public void shortUriComesBackInTheSelectResponse() {
        String uri = "g1nkgo://pay?to=alice&amount=12.50";
        PaymentHceService.paymentUri = uri;
        byte[] response = service().processCommandApdu(SELECT, null);
        assertArrayEquals(withStatus(uri.getBytes(StandardCharsets.UTF_8), 0x90, 0), response);
        // A URI that fits in one reply comes straight back from SELECT with 90 00, and the flag is
        // then on.
        assertTrue(PaymentHceService.isEmulating);
    }

    @Test
    public void longUriIsReadInFragments() {
        byte[] uri = new byte[600];
        Arrays.fill(uri, (byte) 'a');
        PaymentHceService.paymentUri = new String(uri, StandardCharsets.UTF_8);
        PaymentHceService service = service();
        // The URI is too long for one reply, so SELECT answers with 90 00 alone.
        assertArrayEquals(new byte[]{-112, 0}, service.processCommandApdu(SELECT, null));
        // The 600 bytes split into 240, 240 and 120. Status 61 xx gives the number of fragments
        // still left, 2 and then 1, and the last fragment ends in 90 00.
        assertArrayEquals(withStatus(Arrays.copyOf(uri, 240), 0x61, 2), service.processCommandApdu(getData(0), null));
        assertArrayEquals(withStatus(Arrays.copyOf(uri, 240), 0x61, 1), service.processCommandApdu(getData(1), null));
        assertArrayEquals(withStatus(Arrays.copyOf(uri, 120), 0x90, 0), service.processCommandApdu(getData(2), null));
        // An index past the last fragment gets the not-found word.
        assertArrayEquals(new byte[]{106, -126}, service.processCommandApdu(getData(3), null));
    }

    @Test
    public void errorsAnswerWithTheirStatusWords() {
        PaymentHceService service = service();
        // ISO 7816 status words: 69 85 means conditions not satisfied, 6A 82 means not found, and
        // 6A 86 means wrong P1 or P2.
        byte[] conditions = {105, -123};
        byte[] notFound = {106, -126};
        byte[] wrongP1 = {106, -122};
        // Commands shorter than the four-byte header fail with conditions not satisfied.
        assertArrayEquals(conditions, service.processCommandApdu(new byte[0], null));
        assertArrayEquals(conditions, service.processCommandApdu(new byte[]{0, -92, 4}, null));
        // This runs before any URI is set, so even a correct SELECT is not found; later checks
        // rely on no SELECT having succeeded yet.
        assertArrayEquals("no URI", notFound, service.processCommandApdu(SELECT, null));
        PaymentHceService.paymentUri = "g1nkgo://pay";
        assertArrayEquals("no Lc", conditions, service.processCommandApdu(new byte[]{0, -92, 4, 0}, null));
        assertArrayEquals(wrongP1, service.processCommandApdu(new byte[]{0, -92, 0, 0, 7, -16, 71, 49, 78, 75, 71, 79}, null));
        assertArrayEquals("incomplete AID", conditions, service.processCommandApdu(Arrays.copyOf(SELECT, 10), null));
        assertArrayEquals("other AID", notFound, service.processCommandApdu(new byte[]{0, -92, 4, 0, 2, -96, 0}, null));
        // GET DATA needs a successful SELECT first, and every SELECT above this line failed.
        assertArrayEquals("GET_DATA before SELECT", conditions, service.processCommandApdu(getData(0), null));
        assertArrayEquals(wrongP1, service.processCommandApdu(new byte[]{0, -54, 1, 0}, null));
        // Instruction B0 is not handled and gets 6D 00, instruction not supported.
        assertArrayEquals(new byte[]{109, 0}, service.processCommandApdu(new byte[]{0, -80, 0, 0}, null));
    }

    @Test
    public void deactivationAndDestroyEndTheSession() {
        PaymentHceService.paymentUri = "g1nkgo://pay";
        PaymentHceService service = service();
        service.processCommandApdu(SELECT, null);
        // GET DATA index 0 also returns the short URI whole, even though SELECT already returned
        // it.
        assertArrayEquals(withStatus("g1nkgo://pay".getBytes(StandardCharsets.UTF_8), 0x90, 0), service.processCommandApdu(getData(0), null));
        service.onDeactivated(HostApduService.DEACTIVATION_DESELECTED);
        assertArrayEquals(new byte[]{105, -123}, service.processCommandApdu(getData(0), null));
        // A second SELECT reopens the session, so onDestroy is checked on an active session.
        service.processCommandApdu(SELECT, null);
        service.onDestroy();
        assertArrayEquals(new byte[]{105, -123}, service.processCommandApdu(getData(0), null));
        assertFalse(service.onUnbind(new Intent()));
    }
}
