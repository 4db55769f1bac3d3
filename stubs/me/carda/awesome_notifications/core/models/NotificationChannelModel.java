/* Stand-in for awesome_notifications' channel model (see AwesomeNotifications). */
package me.carda.awesome_notifications.core.models;

/**
 * Empty, unlike the library's channel model, which carries the channel's settings.
 */
public class NotificationChannelModel {
}
