/*
 * Robolectric tests of NotificationActionCallback.onCustomAction. Each tap builds a fresh callback
 * and passes it a key and a bundle of flags, and the test then reads what the shadow application
 * recorded. A Default action must start MainActivity with the key and the flags as extras. Any
 * other known type must go out as a broadcast to the library's action receiver. A disabled action
 * or an unknown type must do neither.
 */
package app.notification.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import me.carda.awesome_notifications.core.AwesomeNotifications;
import me.carda.awesome_notifications.core.builders.NotificationBuilder;
import me.carda.awesome_notifications.core.models.NotificationChannelModel;
import me.carda.awesome_notifications.core.models.NotificationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.tortano.g1nkgo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionCallbackTest {
    final Application app = RuntimeEnvironment.getApplication();

    // The test plays the media session: it makes the callback and calls a custom action.
    void tap(String key, String actionType, boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putString("actionType", actionType);
        bundle.putBoolean("enabled", enabled);
        bundle.putBoolean("autoDismissible", true);
        bundle.putBoolean("showInCompactView", true);
        // The original intent and both models are empty, so every extra asserted below has to come
        // from the key and the bundle.
        new NotificationActionCallback(new NotificationBuilder(), app, new Intent(), new NotificationModel(), new NotificationChannelModel()).onCustomAction(key, bundle);
    }

    @Test
    public void defaultActionOpensTheMainActivity() {
        tap("reply", "Default", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The action name is the key after the prefix ACTION_NOTIFICATION_, the same rule that the
        // broadcast test checks.
        assertEquals("ACTION_NOTIFICATION_reply", started.getAction());
        // Starting an activity from the application context rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK; the broadcast test checks that this flag is absent there.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("reply", started.getStringExtra("key"));
        assertEquals("Default", started.getStringExtra("actionType"));
        assertTrue(started.getBooleanExtra("enabled", false));
        assertTrue(started.getBooleanExtra("autoDismissible", false));
        // The default given here is true and the bundle never sets this key, so the assertion
        // passes only if the callback writes false itself.
        assertFalse(started.getBooleanExtra("isAuthenticationRequired", true));
        assertTrue(started.getBooleanExtra("showInCompactView", false));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void otherActionIsBroadcastToTheReceiver() {
        tap("mark_read", "SilentAction", true);
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AwesomeNotifications.actionReceiverClass.getName(), sent.getComponent().getClassName());
        assertEquals("ACTION_NOTIFICATION_mark_read", sent.getAction());
        assertEquals("SilentAction", sent.getStringExtra("actionType"));
        assertEquals(0, sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void disabledOrUnknownActionDispatchesNothing() {
        // Both taps run before any check, so the empty results cover the disabled Default action
        // and the unknown type together.
        tap("reply", "Default", false);
        tap("reply", "Teleport", true);
        ShadowApplication shadow = shadowOf(app);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(shadow.getBroadcastIntents().isEmpty());
    }
}
