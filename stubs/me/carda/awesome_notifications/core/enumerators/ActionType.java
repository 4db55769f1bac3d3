/* Stand-in for awesome_notifications' action types (see AwesomeNotifications). */
package me.carda.awesome_notifications.core.enumerators;

public enum ActionType {
    Default,
    SilentAction,
    SilentBackgroundAction,
    KeepOnTop,
    DisabledAction,
    DismissAction;

    /** The type of that name; null for null or a name that is none of them. */
    public static ActionType getSafeEnum(String name) {
        for (ActionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String getSafeName() {
        return name();
    }
}
