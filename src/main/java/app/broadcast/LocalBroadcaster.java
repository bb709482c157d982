package app.broadcast;

/**
 * In-app broadcaster slot of PermissionChecker (its static field "broadcaster"). The code only
 * declares the field; nothing creates or calls it, so the type has no members.
 */
public class LocalBroadcaster {
}
