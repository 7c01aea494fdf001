/*
 * Draws the launch overlay: a full-size frame in the splash background color with a bottom badge
 * and a centered column of app icon, title, optional subtitle and an indeterminate bar. Text, bar
 * and badge colors are derived from how light the background is, so they stay readable. dismiss
 * fades the overlay out over 200 ms, then runs a ViewAction that removes it from the container.
 * dismissAction is a ViewAction that calls dismiss and can be posted on the main-thread handler.
 */
package app.shell;

import ai.selterex.app.shell.R;
import ai.selterex.shell.MainActivity;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.text.StringsKt;

public final class SplashView extends FrameLayout {

    public final Handler handler;
    public final ViewAction dismissAction;

    /**
     * Set by the first dismiss call so that repeat calls do nothing.
     */
    public boolean dismissed;
    public final FrameLayout container;

    public SplashView(MainActivity activity, FrameLayout container, WindowStyle splashInfo) {
        super(activity);
        String subtitle = splashInfo.splashSubtitle;
        this.container = container;
        this.handler = new Handler(Looper.getMainLooper());
        this.dismissAction = new ViewAction(this, 0);
        // A blank subtitle leaves the subtitle row out entirely.
        final boolean hasSubtitle = !StringsKt.isBlank(subtitle);

        setBackgroundColor(splashInfo.backgroundColor);
        setClickable(true);  // swallow touches during splash
        setFocusable(false);
        // Hides the overlay and its children from accessibility services while it covers the
        // content.
        setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        boolean isLight = ColorUtils.isLightColor(splashInfo.backgroundColor);
        // Dark gray text goes on a light background and near-white text on a dark one.
        int textColor = isLight ? ColorUtils.DARK_GRAY_TEXT_COLOR : ColorUtils.LIGHT_TEXT_COLOR;

        PackageManager packageManager = activity.getPackageManager();
        PackageItemInfo appInfo = activity.getApplicationInfo();

        // --- Center stack: icon + title + subtitle + progress ---
        LinearLayout stack = new LinearLayout(activity);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(appInfo.loadIcon(packageManager));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stack.addView(icon, new LinearLayout.LayoutParams(dpToPx(96), dpToPx(96)));

            TextView titleView = new TextView(activity);
            String splashTitle = splashInfo.splashTitle;
            // A blank configured title falls back to the app's label from the package manager.
            String appName = StringsKt.isBlank(splashTitle)
                    ? appInfo.loadLabel(packageManager).toString() : splashTitle;
            titleView.setText(appName);
            titleView.setTextColor(textColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Long titles wrap to two lines and end with an ellipsis, while the subtitle allows
            // three lines.
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = dpToPx(16);
            titleParams.setMarginStart(dpToPx(32));
            titleParams.setMarginEnd(dpToPx(32));
            stack.addView(titleView, titleParams);

        if (hasSubtitle) {
            TextView subtitleView = new TextView(activity);
            subtitleView.setText(subtitle);
            subtitleView.setTextColor(textColor);
            subtitleView.setAlpha(0.72f);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            subtitleView.setMaxLines(3);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            subParams.topMargin = dpToPx(8);
            subParams.setMarginStart(dpToPx(32));
            subParams.setMarginEnd(dpToPx(32));
            stack.addView(subtitleView, subParams);
        }

            ProgressBar progress = new ProgressBar(
                    activity, null, android.R.attr.progressBarStyleHorizontal);
            progress.setIndeterminate(true);
            int accent = splashInfo.primaryColor;
            // Fall back to the text color when the accent contrasts less than 3:1.
            double accentLuminance = androidx.core.graphics.ColorUtils.calculateLuminance(accent) + 0.05;
            double backgroundLuminance = androidx.core.graphics.ColorUtils.calculateLuminance(splashInfo.backgroundColor) + 0.05;
            if (!((accentLuminance > backgroundLuminance
                    ? accentLuminance / backgroundLuminance
                    : backgroundLuminance / accentLuminance) >= 3.0)) {
                accent = isLight ? ColorUtils.DARK_GRAY_TEXT_COLOR : ColorUtils.LIGHT_TEXT_COLOR;
            }
            progress.setIndeterminateTintList(ColorStateList.valueOf(accent));
            // The bar's track keeps the text color's RGB with alpha set to 0x33, about 20%
            // opacity.
            progress.setProgressBackgroundTintList(ColorStateList.valueOf((textColor & 0x00FFFFFF) | 0x33000000));
            progress.setBackground(null);
            LinearLayout.LayoutParams progParams = new LinearLayout.LayoutParams(
                    dpToPx(128), dpToPx(4));
            progParams.topMargin = dpToPx(24);
            stack.addView(progress, progParams);

        LayoutParams centerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.gravity = Gravity.CENTER;
        addView(stack, centerParams);

        // --- Bottom attribution ---
        LinearLayout badge = new LinearLayout(activity);
        badge.setOrientation(LinearLayout.HORIZONTAL);
        badge.setGravity(Gravity.CENTER_VERTICAL);

        ImageView badgeIcon = new ImageView(activity);
        badgeIcon.setImageResource(R.drawable.ic_selterex_mark);
        badgeIcon.setImageTintList(ColorStateList.valueOf(
                isLight ? ColorUtils.BRAND_DARK_GREEN : ColorUtils.BRAND_MINT));
        badge.addView(badgeIcon,
                new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16)));

        TextView badgeText = new TextView(activity);
        badgeText.setText(R.string.shell_made_with_selterex);
        badgeText.setTextColor(textColor);
        badgeText.setAlpha(0.72f);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams badgeTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeTextParams.setMarginStart(dpToPx(6));
        badge.addView(badgeText, badgeTextParams);

        LayoutParams badgeParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        badgeParams.bottomMargin = dpToPx(28);
        addView(badge, badgeParams);
    }

    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        // Removes any pending posted dismissAction so it does not call dismiss again after this
        // call.
        handler.removeCallbacks(dismissAction);
        animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(new ViewAction(this, 1))
                .start();
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 5 dp at density 1.5 gives
        // 7.5 + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
