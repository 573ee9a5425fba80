package galmelio.lightmeter;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
