package app.bridge;

public final class ActivityHooks extends x0.b_2 {
    public static final ActivityHooks INSTANCE = new ActivityHooks();
}
