package resources;

public abstract class ResourceIds {
    public static final int[] ids = {2130771987};
}
