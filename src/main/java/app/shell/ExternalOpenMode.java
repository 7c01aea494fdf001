package app.shell;

/**
 * Three modes stored in ShellConfig's openMode field.
 */
public enum ExternalOpenMode {
    CUSTOM_TABS,
    BROWSER,
    IN_APP
}
