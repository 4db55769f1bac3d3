/*
 * Turns media-session custom actions into notification action intents. The callback keeps the
 * builder, context, base intent, notification model and channel model given at construction. On
 * each custom action it reads the flags and action type from the bundle and has the builder make
 * an intent. It copies those flags onto the intent as extras. It then either starts an activity
 * for the Default type or broadcasts to the action receiver class, and only when the type resolved
 * and the action is enabled.
 */
package app.notification.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import me.carda.awesome_notifications.core.AwesomeNotifications;
import me.carda.awesome_notifications.core.builders.NotificationBuilder;
import me.carda.awesome_notifications.core.enumerators.ActionType;
import me.carda.awesome_notifications.core.models.NotificationChannelModel;
import me.carda.awesome_notifications.core.models.NotificationModel;

import text.Strings;

public final class NotificationActionCallback extends MediaSessionCompat.Callback {
    public final NotificationBuilder builder;
    public final Context context;
    public final NotificationChannelModel channelModel;
    public final Intent intent;
    public final NotificationModel model;

    public NotificationActionCallback(NotificationBuilder notificationBuilder, Context context, Intent intent, NotificationModel notificationModel, NotificationChannelModel notificationChannelModel) {
        this.builder = notificationBuilder;
        this.context = context;
        this.intent = intent;
        this.model = notificationModel;
        this.channelModel = notificationChannelModel;
    }

    // Builds the notification action intent for the given key and dispatches it.
    @Override
    public final void onCustomAction(String key, Bundle bundle) {
        // Bundle.getBoolean returns false for a missing key, so a bundle without "enabled" still
        // gets an intent built, but nothing is dispatched.
        boolean enabled = bundle.getBoolean("enabled");
        boolean autoDismissible = bundle.getBoolean("autoDismissible");
        boolean authenticationRequired = bundle.getBoolean("isAuthenticationRequired");
        boolean showInCompactView = bundle.getBoolean("showInCompactView");
        // A null result is tolerated below: the extra falls back to Default's name and the
        // dispatch gate skips it.
        ActionType safeEnum = ActionType.getSafeEnum(bundle.getString("actionType"));
        String actionName = Strings.concat("ACTION_NOTIFICATION_", key);
        NotificationBuilder notificationBuilder = this.builder;
        Context context = this.context;
        // Default actions target the app's main activity class; every other type, null included,
        // targets the action receiver class, which matches the broadcast branch below.
        Class<?> targetClass = safeEnum == ActionType.Default ? notificationBuilder.getMainTargetClass(context) : AwesomeNotifications.actionReceiverClass;
        Intent buildNotificationIntentFromNotificationModel = notificationBuilder.buildNotificationIntentFromNotificationModel(this.context, this.intent, actionName, this.model, this.channelModel, safeEnum, targetClass);
        if (safeEnum == ActionType.Default) {
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            buildNotificationIntentFromNotificationModel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        buildNotificationIntentFromNotificationModel.putExtra("autoDismissible", autoDismissible);
        buildNotificationIntentFromNotificationModel.putExtra("isAuthenticationRequired", authenticationRequired);
        buildNotificationIntentFromNotificationModel.putExtra("showInCompactView", showInCompactView);
        buildNotificationIntentFromNotificationModel.putExtra("enabled", enabled);
        buildNotificationIntentFromNotificationModel.putExtra("key", key);
        buildNotificationIntentFromNotificationModel.putExtra("actionType", safeEnum == null ? ActionType.Default.getSafeName() : safeEnum.getSafeName());
        // Both conditions must hold before anything leaves this method; the intent built above is
        // otherwise discarded.
        if (safeEnum != null && enabled) {
            if (safeEnum == ActionType.Default) {
                context.startActivity(buildNotificationIntentFromNotificationModel);
            } else {
                context.sendBroadcast(buildNotificationIntentFromNotificationModel);
            }
        }
    }
}
