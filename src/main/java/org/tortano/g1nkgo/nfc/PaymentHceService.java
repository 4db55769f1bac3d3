/*
 * Emulates an NFC card that hands a payment URI to a reader through ISO 7816 command APDUs. The
 * URI and the isEmulating flag are static volatile fields shared with code outside the service. A
 * SELECT carrying the matching AID returns the URI inline when it fits, and returns only SW_OK
 * when it does not. In both cases createSession splits the URI into fragments, which GET_DATA then
 * serves by the index in P2. Deactivation and destruction drop the fragments, so a reader must
 * SELECT again before fetching data.
 */
package org.tortano.g1nkgo.nfc;

import text.Strings;
import text.ByteHexFormatter;

import util.ByteArrays;
import util.Lists;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PaymentHceService extends HostApduService {
    // Application ID expected in the SELECT command
    public static final byte[] AID = {-16, 71, 49, 78, 75, 71, 79};

    // ISO 7816 status words
    public static final byte[] SW_OK = {-112, 0};

    public static final byte[] SW_INS_NOT_SUPPORTED = {109, 0};

    public static final byte[] SW_INCORRECT_P1_P2 = {106, -122};

    public static final byte[] SW_NOT_FOUND = {106, -126};

    public static final byte[] SW_CONDITIONS_NOT_SATISFIED = {105, -123};

    /**
     * Volatile because it is written outside this service and read on the APDU callback thread;
     * while it is null, every SELECT answers SW_NOT_FOUND.
     */
    public static volatile String paymentUri;

    /**
     * Set only by createSession and read here only for the destroy log; nothing in this class
     * resets it.
     */
    public static volatile boolean isEmulating;

    // Payment URI split into chunks served by GET_DATA
    public ArrayList fragments;

    /**
     * For a byte argument, %X prints the unsigned value, so -92 becomes "A4" rather than a
     * negative number.
     */
    public static String toHex(byte value) {
        return String.format("%02X", value);
    }

    public static String formatBytes(byte[] data) {
        return ByteArrays.joinToString(data, " ", new ByteHexFormatter(6), 30);
    }

    /**
     * Does nothing when paymentUri is null, which leaves any earlier fragments and isEmulating
     * untouched.
     */
    public final void createSession() {
        String uri = paymentUri;
        if (uri != null) {
            Log.i("PaymentHceService", "Initializing session with URI: " + uri + " ...");
            Charset charset = StandardCharsets.UTF_8;
            Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = uri.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            Log.d("PaymentHceService", "URI size: " + bytes.length + " bytes");
            ArrayList fragmentList = new ArrayList();
            int offset = 0;
            while (offset < bytes.length) {
                // Fragments hold at most 240 bytes; a 600-byte URI yields 240, 240 and 120 bytes,
                // starting at offsets 0, 240 and 480.
                int min = Math.min(bytes.length - offset, 240);
                int end = offset + min;
                fragmentList.add(ByteArrays.copyOfRange(bytes, offset, end));
                Log.d("PaymentHceService", "Fragment " + fragmentList.size() + ": " + min + " bytes (offset: " + end + "/" + bytes.length + ")");
                offset = end;
            }
            // Replaces the earlier list as a whole, so each successful SELECT restarts fragment
            // serving from the current URI.
            this.fragments = fragmentList;
            Log.i("PaymentHceService", "Created " + fragmentList.size() + " fragments");
            isEmulating = true;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e("PaymentHceService", "🟢🟢🟢 PaymentHceService CREATED 🟢🟢🟢");
        Log.e("PaymentHceService", "Process: " + android.os.Process.myPid() + ", Thread: " + Thread.currentThread().getName());
        android.util.Log.i("PaymentHceService", "PaymentHceService created");
    }

    @Override
    public final void onDeactivated(int reason) {
        String reasonName;
        // Maps the two known deactivation codes to names; any other code is logged with its
        // number.
        if (reason == DEACTIVATION_LINK_LOSS) {
            reasonName = "LINK_LOSS";
        } else if (reason != DEACTIVATION_DESELECTED) {
            reasonName = Strings.concat("UNKNOWN(", reason, ")");
        } else {
            reasonName = "DESELECTED";
        }
        Log.i("PaymentHceService", "HCE deactivated - reason: " + reasonName);
        // With fragments gone, GET_DATA answers SW_CONDITIONS_NOT_SATISFIED until a new SELECT
        // rebuilds the session.
        this.fragments = null;
        Log.d("PaymentHceService", "Session cleared");
        if (reason == DEACTIVATION_LINK_LOSS) {
            Log.w("PaymentHceService", "⚠ Link lost - reader moved away or timed out");
        }
    }

    @Override
    public final void onDestroy() {
        Log.e("PaymentHceService", "💀💀💀 PaymentHceService DESTROYED 💀💀💀");
        String uri = paymentUri;
        int index = 0;
        Log.e("PaymentHceService", "📊 Had payment URI: " + (uri != null));
        Log.e("PaymentHceService", "📊 Was emulating: " + isEmulating);
        Log.e("PaymentHceService", "📊 Timestamp: " + System.currentTimeMillis());
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Intrinsics.checkNotNull(stackTrace);
        List frames;
        // Keep at most the first 12 frames
        if (12 < stackTrace.length) {
            ArrayList firstFrames = new ArrayList<>(12);
            int length = stackTrace.length;
            int count = 0;
            // The index starts at 0 from its declaration above, and the loop stops once it has
            // copied 12 frames.
            for (; index < length; index++) {
                firstFrames.add(stackTrace[index]);
                if (++count == 12) {
                    break;
                }
            }
            frames = firstFrames;
        } else {
            frames = ByteArrays.toList(stackTrace);
        }
        // The first three kept frames are passed over, so a 12-frame capture logs at most nine
        // lines.
        for (StackTraceElement element : (List<StackTraceElement>) Lists.drop(3, frames)) {
            Log.e("PaymentHceService", "  at " + element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());
        }
        // The base class is torn down before the session is cleared; the clearing does not depend
        // on the base class.
        super.onDestroy();
        this.fragments = null;
        Log.d("PaymentHceService", "Session cleared");
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Log.e("PaymentHceService", "🔴 PaymentHceService UNBOUND");
        Log.e("PaymentHceService", "📊 Session active: " + (this.fragments != null));
        // The rebind decision is left to the base class; this override only logs.
        return super.onUnbind(intent);
    }

    @Override
    public final byte[] processCommandApdu(byte[] apdu, Bundle bundle) {
        Log.e("PaymentHceService", "🔴🔴🔴 APDU RECEIVED 🔴🔴🔴");
        Log.e("PaymentHceService", "Thread: " + Thread.currentThread().getName() + ", Time: " + System.currentTimeMillis());
        // The null and empty case is rejected before any byte is indexed.
        if (apdu == null || apdu.length == 0) {
            Log.w("PaymentHceService", "Received null or empty APDU");
            return SW_CONDITIONS_NOT_SATISFIED;
        }
        Log.d("PaymentHceService", "Received APDU: " + formatBytes(apdu));
        // CLA, INS, P1 and P2 must all be present before the header is parsed.
        if (apdu.length < 4) {
            Log.w("PaymentHceService", "APDU too short: " + apdu.length + " bytes");
            return SW_CONDITIONS_NOT_SATISFIED;
        }
        byte cla = apdu[0];
        byte ins = apdu[1];
        byte p1 = apdu[2];
        byte p2 = apdu[3];
        Log.d("PaymentHceService", "APDU parsed - CLA: " + toHex(cla) + ", INS: " + toHex(ins) + ", P1: " + toHex(p1) + ", P2: " + toHex(p2));
        // -92 is 0xA4, the instruction byte this branch handles as SELECT.
        if (ins == -92) {
            Log.d("PaymentHceService", "Processing SELECT command");
            // Checked before the AID, so without a URI even a correct SELECT reports not found.
            if (paymentUri == null) {
                Log.w("PaymentHceService", "SELECT received but no payment data available");
                return SW_NOT_FOUND;
            } else if (apdu.length < 5) {
                Log.w("PaymentHceService", "SELECT APDU too short");
                return SW_CONDITIONS_NOT_SATISFIED;
            } else {
                byte selectP1 = apdu[2];
                // Masking reads Lc as unsigned: a byte of -1 becomes 255, and Lc 7 needs at least
                // 12 APDU bytes.
                int dataLength = apdu[4] & 255;
                // Only P1 0x04 is accepted; P2 is not checked.
                if (selectP1 != 4) {
                    Log.w("PaymentHceService", "SELECT with wrong P1: ".concat(toHex(selectP1)));
                    return SW_INCORRECT_P1_P2;
                } else if (apdu.length < dataLength + 5) {
                    Log.w("PaymentHceService", "SELECT data incomplete: expected " + dataLength + " bytes");
                    return SW_CONDITIONS_NOT_SATISFIED;
                } else {
                    // The end index is exclusive, so this copies bytes 5 through 4+Lc.
                    byte[] receivedAid = ByteArrays.copyOfRange(apdu, 5, dataLength + 5);
                    Log.d("PaymentHceService", "Received AID: ".concat(formatBytes(receivedAid)));
                    byte[] expectedAid = AID;
                    Log.d("PaymentHceService", "Expected AID: ".concat(formatBytes(expectedAid)));
                    // The comparison is exact, so the received AID must match in length as well as
                    // content.
                    if (!Arrays.equals(receivedAid, expectedAid)) {
                        Log.w("PaymentHceService", "AID mismatch - application not found");
                        return SW_NOT_FOUND;
                    }
                    Log.i("PaymentHceService", "✓ SELECT successful - returning payment URI in response");
                    String uri = paymentUri;
                    Intrinsics.checkNotNull(uri);
                    Charset charset = StandardCharsets.UTF_8;
                    Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
                    byte[] bytes = uri.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    Log.i("PaymentHceService", "Payment URI: " + bytes.length + " bytes");
                    byte[] statusOk = SW_OK;
                    // A URI up to 250 bytes is returned followed by the two status bytes, so the
                    // response is at most 252 bytes. A 251-byte URI gets only SW_OK, and the
                    // reader must fetch it through GET_DATA.
                    if (bytes.length > 250) {
                        Log.w("PaymentHceService", "⚠️ URI too large (" + bytes.length + " bytes), falling back to fragmented protocol");
                        createSession();
                        return statusOk;
                    }
                    byte[] response = ByteArrays.plus(bytes, statusOk);
                    Log.i("PaymentHceService", "✓ Sending payment URI in SELECT response (" + response.length + " bytes total)");
                    // The session is built on the inline path as well, so GET_DATA works after
                    // either SELECT outcome.
                    createSession();
                    return response;
                }
            }
        } else if (ins == -54) {
            Log.d("PaymentHceService", "Processing GET_DATA command - P1: " + toHex(p1) + ", P2: " + toHex(p2));
            if (p1 != 0) {
                Log.w("PaymentHceService", "GET_DATA with wrong P1: ".concat(toHex(p1)));
                return SW_INCORRECT_P1_P2;
            }
            ArrayList currentFragments = this.fragments;
            if (currentFragments == null) {
                Log.w("PaymentHceService", "GET_DATA before SELECT - no session");
                return SW_CONDITIONS_NOT_SATISFIED;
            }
            // P2 is the unsigned fragment index, 0 to 255.
            int fragmentIndex = p2 & 255;
            Log.d("PaymentHceService", "Requesting fragment " + fragmentIndex + " of " + currentFragments.size());
            if (fragmentIndex >= currentFragments.size()) {
                Log.w("PaymentHceService", "Fragment index out of bounds: " + fragmentIndex + " >= " + currentFragments.size());
                return SW_NOT_FOUND;
            }
            byte[] fragment = (byte[]) currentFragments.get(fragmentIndex);
            byte[] fragmentResponse;
            // The final fragment ends with SW_OK, which tells the reader that no data remains.
            if (fragmentIndex == currentFragments.size() - 1) {
                Log.i("PaymentHceService", "✓ Sending LAST fragment " + fragmentIndex + " (" + fragment.length + " bytes)");
                fragmentResponse = ByteArrays.plus(fragment, SW_OK);
            } else {
                Log.i("PaymentHceService", "→ Sending fragment " + fragmentIndex + " (" + fragment.length + " bytes) - more data available");
                // With three fragments, index 0 sends 61 02, index 1 sends 61 01 and index 2 sends
                // SW_OK. Counts above 255 are capped at 0xFF.
                int remaining = (currentFragments.size() - fragmentIndex) - 1;
                // 0x61 XX: more data available, XX = number of remaining fragments
                fragmentResponse = ByteArrays.plus(fragment, new byte[]{97, remaining > 255 ? -1 : (byte) remaining});
            }
            Log.d("PaymentHceService", "Response size: " + fragmentResponse.length + " bytes");
            return fragmentResponse;
        } else {
            Log.w("PaymentHceService", "Unknown INS: ".concat(toHex(ins)));
            // Any other instruction byte, whatever its CLA, gets SW_INS_NOT_SUPPORTED.
            return SW_INS_NOT_SUPPORTED;
        }
    }
}
