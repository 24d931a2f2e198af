/*
 * Holds a static Boolean flag and the listener type EventRegistry.notifyBoolean calls.
 */
package com.bridetra.unrayo.f.callbacks;

public class BooleanEvents {


    public static Boolean enabled = false;

    public interface BooleanListener {
        public void onBoolean(Boolean status);
    }

}
