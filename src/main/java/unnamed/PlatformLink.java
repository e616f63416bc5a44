package unnamed;

import javax.microedition.midlet.MIDlet;

public final class PlatformLink {
    /**
     * Returns 1 if the platform request was accepted, 0 if not, and 3 if it threw.
     */
    public static final int openUrl(MIDlet midlet, String url) {
        int status = 0;
        try {
            if (midlet.platformRequest(url)) {
                status = 1;
            } else {
                status = 0;
            }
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
