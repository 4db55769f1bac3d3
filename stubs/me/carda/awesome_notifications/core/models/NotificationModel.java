/* Stand-in for awesome_notifications' notification model (see AwesomeNotifications). */
package me.carda.awesome_notifications.core.models;

/**
 * Empty, unlike the library's model, which carries the notification's content.
 */
public class NotificationModel {
}
