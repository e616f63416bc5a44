package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PlatformLink {
    /**
     * Returns 1 if the platform request was accepted, and 3 if it threw. A true result only says
     * that the MIDlet should exit before the request is handled; false, that it is handled now.
     */
    public static final int openUrl(MIDlet midlet, String url) {
        int status = 0;
        try {
            midlet.platformRequest(url);
            status = 1;
        } catch (Exception ex) {
            status = 3;
        }
        return status;
    }

    public static final boolean isSupported() {
        // Always true, whatever the device supports.
        return true;
    }
}
