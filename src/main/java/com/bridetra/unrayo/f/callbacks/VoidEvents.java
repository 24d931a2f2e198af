/*
 * Declares the no-argument listener that EventRegistry.notifyVoid calls.
 */
package com.bridetra.unrayo.f.callbacks;

public class VoidEvents {



    public interface VoidListener {
        public void onEvent();
    }


}
