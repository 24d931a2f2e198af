/*
 * Holds a static code and message, and the listener that EventRegistry.notifyCodeMessage calls
 * with both.
 */
package com.bridetra.unrayo.f.callbacks;

public class CodeEvents {


    public static int code = 0;

    public static String message;

    public interface CodeListener {
        public void onCodeMessage(int code, String message);
    }


}
