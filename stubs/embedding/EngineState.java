/* Stand-in for the Flutter embedding's activity delegate and its settings (see FlutterActivityBase). */
package embedding;

public final class EngineState {
    public final Settings settings = new Settings();

    public static final class Settings {
        public boolean skipPluginRegistration;
    }
}
