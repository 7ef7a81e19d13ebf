/*
 * Stand-in for the cloud phone's side of the cloud-phone client (com.eldero.cas): the face of the
 * stand-in engine stubs/cas/casgame.c, whose JNI_OnLoad binds these natives once the app has loaded
 * libcasgame, libcasgame_soft or libcasgame_hw. It shows what reached the cloud phone from the app and
 * sends what the cloud app sends back.
 */
package com.xy51.host;

import java.nio.charset.StandardCharsets;

public class CloudPhone {

    /** What reached the cloud phone since the last init, one line each (see casgame.c). */
    public static String received() {
        return new String(sent(), StandardCharsets.UTF_8);
    }

    private static native byte[] sent();

    /** Pass-through data from the cloud app; false when no session takes it. */
    public static native boolean sendFromCloudApp(byte[] data);

    /** One H.264 frame from the cloud phone's screen; false when no session takes it. */
    public static native boolean showFrame(byte[] frame);
}
