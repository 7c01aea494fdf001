/*
 * Converts color values for the shell's UI: a luminance test sorts colors into light and dark, and
 * a parser turns CSS color strings into opaque Android color ints or null. The parser trims and
 * lower-cases its input, then branches on a leading "#" for hex forms or an "rgb" prefix for
 * functional forms. Every failure path ends in null rather than an exception, including exceptions
 * thrown by Color.parseColor. Nearly transparent colors also give null, so callers can treat "no
 * usable color" as a single case.
 */
package app.shell;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public abstract class ColorUtils {

    /**
     * Brand and text colors that the splash screen picks between with isLightColor, so text and
     * marks stay readable on either kind of background.
     */
    public static final int BRAND_DARK_GREEN = Color.rgb(0, 72, 48);
    public static final int BRAND_MINT = Color.rgb(24, 192, 144);
    public static final int DARK_GRAY_TEXT_COLOR = Color.rgb(31, 41, 55);
    public static final int LIGHT_TEXT_COLOR = Color.rgb(249, 250, 251);

    public static boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white, and anything above 0.179 counts
        // as light: white (1.0) is light and pure black (0.0) is dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.179;
    }

    /**
     * Parses CSS hex colors (#rgb, #rrggbb, 8-digit) and rgb()/rgba() forms.
     * Returns null for anything unsupported or nearly transparent.
     */
    public static Integer parseCssColor(String raw) {
        if (raw == null) return null;
        String normalized = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        if (normalized.length() == 0) return null;
        // The CSS keywords for no color are rejected here instead of being passed to the parsers.
        if (normalized.equals("transparent") || normalized.equals("none")) return null;

        Integer parsed;
        if (normalized.startsWith("#")) {
            switch (normalized.length()) {
                // In the short form each digit is doubled, so "#1a3" becomes "#11aa33". The result
                // always has full alpha, so this case needs no transparency check.
                case 4:
                    char red = normalized.charAt(1);
                    char green = normalized.charAt(2);
                    char blue = normalized.charAt(3);
                    Object expanded;
                    try {
                        expanded = Integer.valueOf(Color.parseColor(
                                "#" + red + red + green + green + blue + blue));
                    } catch (Throwable thrown) {
                        // Color.parseColor throws on non-hex digits. The throwable is wrapped as a
                        // Kotlin Result failure, which the next line turns into null.
                        expanded = ResultKt.createFailure(thrown);
                    }
                    parsed = (Integer) (expanded instanceof Result.Failure ? null : expanded);
                    break;
                case 7:
                // Six digits parse as an opaque color. For nine characters the trailing alpha pair
                // is moved to the front, so "#11223380" becomes "#80112233".
                case 9:
                    Object full;
                    try {
                        // CSS #rrggbbaa: Color.parseColor reads 8 digits as #aarrggbb.
                        full = Integer.valueOf(Color.parseColor(normalized.length() == 9 ? "#" + normalized.substring(7) + normalized.substring(1, 7) : normalized));
                    } catch (Throwable thrown) {
                        full = ResultKt.createFailure(thrown);
                    }
                    parsed = (Integer) (full instanceof Result.Failure ? null : full);
                    // An alpha of 12 or less out of 255 is rejected: 12/255 is about 0.047, while
                    // 13/255 is about 0.051 and passes.
                    if (parsed != null && Color.alpha(parsed) / 255.0 <= 0.05) {
                        parsed = null;
                    }
                    break;
                default:
                    parsed = null;
                    break;
            }
        } else if (!normalized.startsWith("rgb")) {
            parsed = null;
        } else {
            // Only the first "(" and the first ")" are used, and a missing or misordered pair
            // gives null.
            int open = StringsKt.indexOf(normalized, '(', 0, false);
            int close = StringsKt.indexOf(normalized, ')', 0, false);
            if (open < 0 || close <= open) {
                parsed = null;
            } else {
                String inner = normalized.substring(open + 1, close);
                Intrinsics.checkNotNullExpressionValue(inner, "substring(...)");
                // Slashes become commas, so "rgb(10 20 30 / 50%)" splits like "rgba(10, 20, 30,
                // 0.5)". Splitting on both commas and spaces leaves empty pieces, which the next
                // two loops trim and drop: "255, 0, 0" splits into "255", "", "0", "", "0" and
                // keeps three parts.
                Iterable parts = StringsKt.split(StringsKt.replace(inner, '/', ',', false), new char[]{',', ' '}, false, 0);
                ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator partIterator = parts.iterator();
                while (partIterator.hasNext()) {
                    trimmedParts.add(StringsKt.trim((String) partIterator.next()).toString());
                }
                ArrayList nonEmptyParts = new ArrayList();
                Iterator trimmedIterator = trimmedParts.iterator();
                while (trimmedIterator.hasNext()) {
                    Object next = trimmedIterator.next();
                    if (((String) next).length() > 0) {
                        nonEmptyParts.add(next);
                    }
                }
                // Fewer than three numbers cannot form a color, and any parts after the fourth are
                // ignored.
                if (nonEmptyParts.size() < 3) {
                    parsed = null;
                } else {
                    Iterable channels = CollectionsKt.take(nonEmptyParts, 3);
                    ArrayList channelValues = new ArrayList(CollectionsKt.collectionSizeOrDefault(channels, 10));
                    Iterator channelIterator = channels.iterator();
                    // Converts the three channels one at a time, and any piece that cannot be
                    // parsed ends the loop with null. Once the channels run out, the optional
                    // alpha is checked and the color is built.
                    while (true) {
                        if (!channelIterator.hasNext()) {
                            // The alpha only decides whether the color is kept. It may be a
                            // fraction or a percentage, and values of 0.05 or less, such as "0.05"
                            // or "5%", give null.
                            if (nonEmptyParts.size() >= 4) {
                                String alphaText = (String) nonEmptyParts.get(3);
                                Intrinsics.checkNotNullParameter(alphaText, "<this>");
                                String alphaNumber = alphaText.endsWith("%") ? alphaText.substring(0, alphaText.length() - 1) : alphaText;
                                Intrinsics.checkNotNullExpressionValue(alphaNumber, "substring(...)");
                                Double alphaValue = StringsKt.toDoubleOrNull(alphaNumber);
                                if (alphaValue == null) {
                                    parsed = null;
                                    break;
                                }
                                double rawAlpha = alphaValue.doubleValue();
                                double alpha = StringsKt.endsWith((String) nonEmptyParts.get(3), "%", false) ? rawAlpha / 100.0 : rawAlpha;
                                if (alpha <= 0.05) {
                                    parsed = null;
                                    break;
                                }
                            }
                            // Color.rgb always produces a fully opaque color, so an accepted alpha
                            // such as 0.5 does not carry into the result.
                            parsed = Integer.valueOf(Color.rgb(((Number) channelValues.get(0)).intValue(), ((Number) channelValues.get(1)).intValue(), ((Number) channelValues.get(2)).intValue()));
                            break;
                        }
                        String channel = (String) channelIterator.next();
                        Double channelValue;
                        // Percent channels scale to 0..255, so "50%" gives 50 * 255 / 100 = 127.5.
                        if (StringsKt.endsWith(channel, "%", false)) {
                            int end = channel.length() - 1;
                            if (end < 0) {
                                end = 0;
                            }
                            Double percent = StringsKt.toDoubleOrNull(StringsKt.take(channel, end));
                            channelValue = percent != null ? Double.valueOf((percent.doubleValue() * 255.0) / 100.0) : null;
                        } else {
                            channelValue = StringsKt.toDoubleOrNull(channel);
                        }
                        if (channelValue == null) {
                            parsed = null;
                            break;
                        }
                        // The value is truncated toward zero and then clamped, so 127.5 becomes
                        // 127, "300" becomes 255 and "-5" becomes 0.
                        channelValues.add(Integer.valueOf(RangesKt.coerceIn((int) channelValue.doubleValue(), 0, 255)));
                    }
                }
            }
        }
        return parsed;
    }
}
