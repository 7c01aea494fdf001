/*
 * A ParsedMessage subclass with no members of its own, reached through one shared INSTANCE.
 */
package app.bridge;

public final class ActivityHooks extends ParsedMessage {
    public static final ActivityHooks INSTANCE = new ActivityHooks();
}
