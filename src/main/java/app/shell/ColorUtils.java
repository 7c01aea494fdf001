package app.shell;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public abstract class ColorUtils {

    public static final int DARK_TEXT_COLOR = Color.rgb(0, 72, 48);
    public static final int BRAND_MINT = Color.rgb(24, 192, 144);
    public static final int DARK_SURFACE = Color.rgb(31, 41, 55);
    public static final int LIGHT_TEXT_COLOR = Color.rgb(249, 250, 251);

    public static boolean isLightColor(int color) {
        return r.a_2.a(color) > 0.179;
    }

    /**
     * Parses CSS hex colors (#rgb, #rrggbb, 8-digit) and rgb()/rgba() forms.
     * Returns null for anything unsupported or nearly transparent.
     */
    public static Integer parseCssColor(String raw) {
        if (raw == null) return null;
        String normalized = w0.d_2.R(raw).toString().toLowerCase(Locale.ROOT);
        if (normalized.length() == 0) return null;
        if (normalized.equals("transparent") || normalized.equals("none")) return null;

        Integer parsed;
        if (normalized.startsWith("#")) {
            switch (normalized.length()) {
                case 4:
                    char red = normalized.charAt(1);
                    char green = normalized.charAt(2);
                    char blue = normalized.charAt(3);
                    Object expanded;
                    try {
                        expanded = Integer.valueOf(Color.parseColor(
                                "#" + red + red + green + green + blue + blue));
                    } catch (Throwable th) {
                        expanded = new h0.c_2(th);
                    }
                    parsed = (Integer) (expanded instanceof h0.c_2 ? null : expanded);
                    break;
                case 7:
                case 9:
                    Object full;
                    try {
                        full = Integer.valueOf(Color.parseColor(normalized));
                    } catch (Throwable th2) {
                        full = new h0.c_2(th2);
                    }
                    parsed = (Integer) (full instanceof h0.c_2 ? null : full);
                    break;
                default:
                    parsed = null;
                    break;
            }
        } else if (!normalized.startsWith("rgb")) {
            parsed = null;
        } else {
            int open = w0.d_2.L(normalized, '(', 6);
            int close = w0.d_2.L(normalized, ')', 6);
            if (open < 0 || close <= open) {
                parsed = null;
            } else {
                String inner = normalized.substring(open + 1, close);
                p0.c_2.d(inner, "substring(...)");
                Iterable parts = w0.d_2.O(w0.l_2.G(inner, '/', ','), new char[]{','});
                ArrayList trimmedParts = new ArrayList(i0.f.D(parts));
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    trimmedParts.add(w0.d_2.R((String) it.next()).toString());
                }
                ArrayList nonEmptyParts = new ArrayList();
                Iterator it2 = trimmedParts.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    if (((String) next).length() > 0) {
                        nonEmptyParts.add(next);
                    }
                }
                if (nonEmptyParts.size() < 3) {
                    parsed = null;
                } else {
                    Iterable channels = i0.d_2.I(nonEmptyParts, 3);
                    ArrayList channelValues = new ArrayList(i0.f.D(channels));
                    Iterator it3 = channels.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            if (nonEmptyParts.size() >= 4) {
                                String alphaText = (String) nonEmptyParts.get(3);
                                p0.c_2.e(alphaText, "<this>");
                                String alphaNumber = alphaText.endsWith("%") ? alphaText.substring(0, alphaText.length() - 1) : alphaText;
                                p0.c_2.d(alphaNumber, "substring(...)");
                                Double alphaValue = w0.j_2.D(alphaNumber);
                                if (alphaValue == null) {
                                    parsed = null;
                                    break;
                                }
                                double doubleValue = alphaValue.doubleValue();
                                double alpha = w0.l_2.F((String) nonEmptyParts.get(3), "%") ? doubleValue / 100.0 : doubleValue;
                                if (alpha <= 0.05) {
                                    parsed = null;
                                    break;
                                }
                            }
                            parsed = Integer.valueOf(Color.rgb(((Number) channelValues.get(0)).intValue(), ((Number) channelValues.get(1)).intValue(), ((Number) channelValues.get(2)).intValue()));
                            break;
                        }
                        String channel = (String) it3.next();
                        Double channelValue;
                        if (w0.l_2.F(channel, "%")) {
                            int end = channel.length() - 1;
                            if (end < 0) {
                                end = 0;
                            }
                            Double percent = w0.j_2.D(w0.d_2.Q(channel, end));
                            channelValue = percent != null ? Double.valueOf((percent.doubleValue() * 255.0) / 100.0) : null;
                        } else {
                            channelValue = w0.j_2.D(channel);
                        }
                        if (channelValue == null) {
                            parsed = null;
                            break;
                        }
                        channelValues.add(Integer.valueOf(x0.b_2.e((int) channelValue.doubleValue(), 0, 255)));
                    }
                }
            }
        }
        return parsed;
    }
}
