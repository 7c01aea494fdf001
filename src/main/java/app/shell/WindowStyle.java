package app.shell;

public final class WindowStyle {
    public final int primaryColor;
    public final int maxSdk;
    public final ColorScheme colorScheme;
    public final String defaultValue;
    public final String maxValue;

    public WindowStyle(int primaryColor, int maxSdk, ColorScheme colorScheme, String defaultValue, String maxValue) {
        this.primaryColor = primaryColor;
        this.maxSdk = maxSdk;
        this.colorScheme = colorScheme;
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
    }
}
