/*
 * Keeps one static list per listener type and fans events out to them. The add methods skip a
 * listener that the list already holds by equals, and the remove methods drop it. The notify
 * methods call each registered listener synchronously, on the caller's thread, in registration
 * order. The lists are plain ArrayLists iterated with for-each, so a listener must not add or
 * remove a listener of the same kind from inside its callback: the iterator would throw
 * ConcurrentModificationException.
 */
package com.bridetra.unrayo.f.callbacks;

import com.bridetra.unrayo.logic.control.BaseInfoController;
import com.bridetra.unrayo.logic.control.FriendsController;

import java.util.ArrayList;

public class EventRegistry {
    
    // List of various event listeners
    private static ArrayList<IntEvents.IntListener> intListeners = new ArrayList<>();
    private static ArrayList<BaseInfoController.NickNameChangedObserver> nickNameObservers = new ArrayList<>();
    private static ArrayList<BaseInfoController.ProfileUrlChangedObserver> profileUrlObservers = new ArrayList<>();
    private static ArrayList<CodeEvents.CodeListener> codeListeners = new ArrayList<>();
    private static ArrayList<StringEvents.StringListener> stringListeners = new ArrayList<>();
    private static ArrayList<FriendsController.AddFriendsObserver> addFriendsObservers = new ArrayList<>();
    private static ArrayList<FriendsController.DeleteFriendsObserver> deleteFriendsObservers = new ArrayList<>();
    private static ArrayList<BooleanEvents.BooleanListener> booleanListeners = new ArrayList<>();
    private static ArrayList<FlagStore.FlagChangeListener> flagListeners = new ArrayList<>();
    private static ArrayList<VoidEvents.VoidListener> voidListeners = new ArrayList<>();

    // Methods to register, unregister and notify listeners
    public static void addIntListener(IntEvents.IntListener listener) { if(!EventRegistry.intListeners.contains(listener)) EventRegistry.intListeners.add(listener); }
    /**
     * The contains check makes removing a listener that was never added a no-op.
     */
    public static void removeIntListener(IntEvents.IntListener listener) { if(EventRegistry.intListeners.contains(listener)) EventRegistry.intListeners.remove(listener); }
    /**
     * Each listener gets all four values before the next listener gets any; with listeners A and B
     * the calls run A.onFirst, A.onSecond, A.onThird, A.onFourth, then the same four on B.
     */
    public static void notifyIntValues(int first, int second, int third, int fourth) { for(IntEvents.IntListener listener : EventRegistry.intListeners) { listener.onFirst(first); listener.onSecond(second); listener.onThird(third); listener.onFourth(fourth); } }

    /**
     * Duplicate detection uses equals, so two listener objects that compare equal are registered
     * only once.
     */
    public static void addCodeListener(CodeEvents.CodeListener listener) { if(!EventRegistry.codeListeners.contains(listener)) EventRegistry.codeListeners.add(listener); }
    public static void removeCodeListener(CodeEvents.CodeListener listener) { if(EventRegistry.codeListeners.contains(listener)) EventRegistry.codeListeners.remove(listener); }
    /**
     * The message is handed on unchanged and may be null; an exception thrown by one listener
     * stops the loop, so the later listeners never see the event.
     */
    public static void notifyCodeMessage(final int code, final String message) { for(CodeEvents.CodeListener listener : EventRegistry.codeListeners) listener.onCodeMessage(code, message); }

    public static void addStringListener(StringEvents.StringListener listener) { if(!EventRegistry.stringListeners.contains(listener)) EventRegistry.stringListeners.add(listener); }
    public static void removeStringListener(StringEvents.StringListener listener) { if(EventRegistry.stringListeners.contains(listener)) EventRegistry.stringListeners.remove(listener); }
    public static void notifyString(final String value) { for(StringEvents.StringListener listener : EventRegistry.stringListeners) listener.onString(value); }

    public static void addBooleanListener(BooleanEvents.BooleanListener listener) { if(!EventRegistry.booleanListeners.contains(listener)) EventRegistry.booleanListeners.add(listener); }
    /**
     * The value stays boxed, so listeners can receive null.
     */
    public static void notifyBoolean(final Boolean value) { for(BooleanEvents.BooleanListener listener : EventRegistry.booleanListeners) listener.onBoolean(value); }

    public static void addFlagListener(FlagStore.FlagChangeListener listener) { if(!EventRegistry.flagListeners.contains(listener)) EventRegistry.flagListeners.add(listener); }
    public static void removeFlagListener(FlagStore.FlagChangeListener listener) { if(EventRegistry.flagListeners.contains(listener)) EventRegistry.flagListeners.remove(listener); }
    /**
     * Every flag listener gets both the status and the type string, and must filter by type
     * itself.
     */
    public static void notifyFlagChanged(final Boolean value, final String type) { for(FlagStore.FlagChangeListener listener : EventRegistry.flagListeners) listener.onFlagChanged(value, type); }

    public static void addVoidListener(VoidEvents.VoidListener listener) { if(!EventRegistry.voidListeners.contains(listener)) EventRegistry.voidListeners.add(listener); }
    /**
     * Carries no data; listeners only learn that the event happened.
     */
    public static void notifyVoid() { for(VoidEvents.VoidListener listener : EventRegistry.voidListeners) listener.onEvent(); }
}
