package ir.mirrajabi.viewfilter;

/**
 * Stores IDs to resources in the app.
 */
public final class R {

    public static final class string {

        public final static int app_name = 0x7f080055;
    }

}
