package com.seldelix.app.recovery;

import android.os.Build;

import java.io.File;

public class RootUtil {
    private static final String[] SU_PATHS = {"/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"};

    //a build signed with test keys or an su binary in a system folder marks a rooted device
    public static boolean isDeviceRooted() {
        // TAGS can be null. contains also matches inside a list such as "release-keys,test-keys".
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Returns at the first path that exists, file or folder.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
