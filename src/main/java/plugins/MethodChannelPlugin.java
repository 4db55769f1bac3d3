/*
 * Connects the Dart side to the NFC payment service through one method channel, whose handler is
 * registered when the engine attaches this plugin. The handler shares state with PaymentHceService
 * only through its static paymentUri and isEmulating fields: startEmulation sets the URI,
 * stopEmulation clears both fields, isEmulating reads the flag, and any other method answers
 * NOT_IMPLEMENTED.
 */
package plugins;

import engine.FlutterEngineHandle;
import engine.FlutterPlugin;

import org.tortano.g1nkgo.nfc.PaymentHceService;

/** Lets the Dart side hand the payment URI to PaymentHceService and ask whether it is served. */
public final class MethodChannelPlugin implements FlutterPlugin {
    public static final String CHANNEL = "org.tortano.g1nkgo/nfc";

    @Override
    public void onAttachedToEngine(FlutterEngineHandle flutterEngine) {
        flutterEngine.setMethodCallHandler(CHANNEL, (method, arguments) -> {
            switch (method) {
                case "startEmulation":
                    // A null argument just clears the URI, while any argument that is not a String
                    // throws ClassCastException; this case never touches isEmulating.
                    PaymentHceService.paymentUri = (String) arguments;
                    return null;
                case "stopEmulation":
                    PaymentHceService.paymentUri = null;
                    PaymentHceService.isEmulating = false;
                    return null;
                case "isEmulating":
                    return PaymentHceService.isEmulating;
                default:
                    return FlutterEngineHandle.NOT_IMPLEMENTED;
            }
        });
    }
}
