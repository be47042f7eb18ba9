package cz.cybelio.android.freewificzech;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
