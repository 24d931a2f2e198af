/*
 * Holds four static ints and a listener with one callback per value; EventRegistry.notifyIntValues
 * calls all four callbacks, in order, on each listener.
 */
package com.bridetra.unrayo.f.callbacks;

public class IntEvents {


    public static int first = 0;
    public static int second = 0;
    public static int third = 0;
    public static int fourth = 0;

    public interface IntListener {
        public void onFirst(int value);

        public void onSecond(int value);

        public void onThird(int value);

        public void onFourth(int value);


    }

}
