package app.shell;

public final class WindowStyle {
    public final int primaryColor;
    public final int backgroundColor;
    public final ColorScheme barScheme;
    public final String title;
    public final String subtitle;

    public WindowStyle(int primaryColor, int backgroundColor, ColorScheme barScheme, String title, String subtitle) {
        this.primaryColor = primaryColor;
        this.backgroundColor = backgroundColor;
        this.barScheme = barScheme;
        this.title = title;
        this.subtitle = subtitle;
    }
}
