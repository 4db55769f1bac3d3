/* Stand-in for awesome_notifications' notification builder (see AwesomeNotifications). */
package me.carda.awesome_notifications.core.builders;

import android.content.Context;
import android.content.Intent;

import me.carda.awesome_notifications.core.enumerators.ActionType;
import me.carda.awesome_notifications.core.models.NotificationChannelModel;
import me.carda.awesome_notifications.core.models.NotificationModel;

public class NotificationBuilder {
    /** The app's launcher activity, as the package manager finds it; null when it has none. */
    public Class getMainTargetClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** An intent for the target class, carrying the action name. */
    public Intent buildNotificationIntentFromNotificationModel(Context context, Intent originalIntent, String actionName, NotificationModel notificationModel, NotificationChannelModel channelModel, ActionType actionType, Class targetClass) {
        // This ignores the original intent, the models and the action type, while the library's
        // builder also puts the notification's data into extras.
        return new Intent(context, targetClass).setAction(actionName);
    }
}
