/* Stand-in for the Haima WebRTC engine's org.webrtc.haima.util.ExceptionUtils. */
package org.webrtc.haima.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
    public static String toString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
