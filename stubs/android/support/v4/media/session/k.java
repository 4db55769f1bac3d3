/*
 * Stand-in for the Android support library's media-session callback, under its shrunk name; the
 * library is not on a registry reached here. The media session calls a(action, extras) when a
 * custom action is chosen.
 */
package android.support.v4.media.session;

import android.os.Bundle;

public abstract class k {
    public abstract void a(String action, Bundle extras);
}
