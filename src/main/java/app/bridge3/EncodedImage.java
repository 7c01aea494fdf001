/*
 * Holds an image encoded as a data URL string, its pixel width and height, and whether it was
 * scaled; the constructor rejects a null dataUrl.
 */
package app.bridge3;

import kotlin.jvm.internal.Intrinsics;

public final class EncodedImage {

    public final String dataUrl;
    public final int width;
    public final int height;
    public final boolean scaled;

    public EncodedImage(String dataUrl, int width, int height, boolean scaled) {
        Intrinsics.checkNotNullParameter(dataUrl, "dataUrl");
        this.dataUrl = dataUrl;
        this.width = width;
        this.height = height;
        this.scaled = scaled;
    }
}
