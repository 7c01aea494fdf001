/*
 * Holds theme values: primary and background colors as ints, a ColorScheme, and splash title and
 * subtitle strings. The constructor sets each final field once.
 */
package app.shell;

public final class WindowStyle {
    public final int primaryColor;
    public final int backgroundColor;
    public final ColorScheme colorScheme;
    public final String splashTitle;
    public final String splashSubtitle;

    public WindowStyle(int primaryColor, int backgroundColor, ColorScheme colorScheme, String splashTitle, String splashSubtitle) {
        this.primaryColor = primaryColor;
        this.backgroundColor = backgroundColor;
        this.colorScheme = colorScheme;
        this.splashTitle = splashTitle;
        this.splashSubtitle = splashSubtitle;
    }
}
