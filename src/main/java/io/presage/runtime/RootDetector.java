/*
 * Two independent checks for an su binary on the device: one looks for a fixed list of file paths,
 * the other asks the system's which tool.
 */
package io.presage.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class RootDetector {

    public static boolean hasSuFiles() {
        final String[] places = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        for (String p : places) {
            File f = new File(p);
            if (f.exists()) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasSuInPath() {
        Process p = null;
        BufferedReader in = null;
        try {
            p = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            in = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
            // Any line of output means which found su. Empty output, a missing which binary or any
            // other Throwable yields false.
            return (in.readLine() != null);
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed and the reader closed on every path, and errors while doing
            // so are ignored.
            try {
                if (p != null) {
                    p.destroy();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception ignoredException) {
            }
        }
    }
}
