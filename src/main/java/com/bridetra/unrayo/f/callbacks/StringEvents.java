/*
 * Declares the listener that EventRegistry.notifyString calls with a single String.
 */
package com.bridetra.unrayo.f.callbacks;

public class StringEvents {

    public interface StringListener {
        public void onString(String value);
    }
}
