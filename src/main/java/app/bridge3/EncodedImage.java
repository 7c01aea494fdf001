package app.bridge3;

public final class EncodedImage {

    public final String dataUrl;
    public final int width;
    public final int height;
    public final boolean cropped;

    public EncodedImage(String dataUrl, int width, int height, boolean cropped) {
        p0.c_2.e(dataUrl, "dataUrl");
        this.dataUrl = dataUrl;
        this.width = width;
        this.height = height;
        this.cropped = cropped;
    }
}
