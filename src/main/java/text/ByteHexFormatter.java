/*
 * Adapts PaymentHceService.toHex to the per-byte formatter that ByteArrays.joinToString calls once
 * for each element; the constructor's number is ignored.
 */
package text;

import org.tortano.g1nkgo.nfc.PaymentHceService;

/** Formats one byte as two upper-case hex digits, for ByteArrays.joinToString. */
public final class ByteHexFormatter {
    /** The number tells the generated transforms apart; this byte formatter is the only one. */
    public ByteHexFormatter(int transform) {
    }

    public String format(byte value) {
        return PaymentHceService.toHex(value);
    }
}
