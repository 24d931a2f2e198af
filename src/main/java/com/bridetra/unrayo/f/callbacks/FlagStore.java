/*
 * Holds a static Boolean flag and the listener that is notified with a status and a type string.
 */
package com.bridetra.unrayo.f.callbacks;

public class FlagStore {


    public static Boolean enabled = false;

    public interface FlagChangeListener {
        public void onFlagChanged(Boolean status, String type);
    }

}
