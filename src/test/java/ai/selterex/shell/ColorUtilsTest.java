/*
 * Checks ColorUtils.parseCssColor, which turns hex and rgb()/rgba() CSS strings into packed
 * Android colour ints and returns null for anything else, and ColorUtils.isLightColor, which
 * classifies a colour as light or dark by luminance.
 */
package ai.selterex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import app.shell.ColorUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void hexForms() {
        assertEquals(Integer.valueOf(Color.rgb(0xaa, 0xbb, 0xcc)), ColorUtils.parseCssColor("#aBc"));
        assertEquals(Integer.valueOf(Color.rgb(0x12, 0x34, 0x56)), ColorUtils.parseCssColor("  #123456 "));
        assertEquals(Integer.valueOf(Color.argb(0x80, 0x12, 0x34, 0x56)), ColorUtils.parseCssColor("#12345680"));
        assertEquals(Integer.valueOf(Color.argb(0x0d, 0x12, 0x34, 0x56)), ColorUtils.parseCssColor("#1234560d"));
        assertNull(ColorUtils.parseCssColor("#1234560c"));
        assertNull(ColorUtils.parseCssColor("#12345600"));
        assertNull(ColorUtils.parseCssColor("#ggg"));
        assertNull(ColorUtils.parseCssColor("#12345"));
        assertNull(ColorUtils.parseCssColor("#12345g"));
    }

    @Test
    public void rgbFunctionForms() {
        assertEquals(Integer.valueOf(Color.rgb(10, 20, 30)), ColorUtils.parseCssColor("RGB( 10 , 20 , 30 )"));
        assertEquals(Integer.valueOf(Color.rgb(255, 0, 127)), ColorUtils.parseCssColor("rgb(100%, 0%, 50%)"));
        assertEquals(Integer.valueOf(Color.rgb(255, 0, 20)), ColorUtils.parseCssColor("rgb(300, -5, 20.9)"));
        assertEquals(Integer.valueOf(Color.rgb(10, 20, 30)), ColorUtils.parseCssColor("rgba(10, 20, 30, 0.5)"));
        assertEquals(Integer.valueOf(Color.rgb(10, 20, 30)), ColorUtils.parseCssColor("rgba(10, 20, 30 / 6%)"));
        assertNull(ColorUtils.parseCssColor("rgba(10, 20, 30, 0)"));
        assertNull(ColorUtils.parseCssColor("rgba(10, 20, 30, 5%)"));
        assertNull(ColorUtils.parseCssColor("rgba(10, 20, 30, half)"));
        assertEquals(Integer.valueOf(Color.rgb(10, 20, 30)), ColorUtils.parseCssColor("rgb(10 20 30 / 50%)"));
        assertNull(ColorUtils.parseCssColor("rgb(10, x, 30)"));
        assertNull(ColorUtils.parseCssColor("rgb)10, 20, 30("));
    }

    @Test
    public void namesTransparentAndGarbageAreNotColours() {
        for (String value : new String[] {null, "", "   ", "transparent", "NONE", "white", "red", "hsl(0, 0%, 0%)", "}{"}) {
            assertNull(value, ColorUtils.parseCssColor(value));
        }
    }

    @Test
    public void lightnessFollowsRelativeLuminance() {
        assertTrue(ColorUtils.isLightColor(Color.WHITE));
        assertFalse(ColorUtils.isLightColor(Color.BLACK));
        assertTrue(ColorUtils.isLightColor(Color.rgb(0x76, 0x76, 0x76)));
        assertFalse(ColorUtils.isLightColor(Color.rgb(0x75, 0x75, 0x75)));
        assertTrue(ColorUtils.isLightColor(Color.RED));
        assertFalse(ColorUtils.isLightColor(Color.BLUE));
    }
}
