package cn.ralvolix.kuaiyl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
