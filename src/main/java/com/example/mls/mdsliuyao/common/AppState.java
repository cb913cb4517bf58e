package com.example.mls.mdsliuyao.common;

/**
 * Flags that one screen leaves for another: a change made on ShowLiuYaoForm for the collection
 * list, and a request that the list close after an import.
 */
public class AppState {
    private static boolean finishRequested = false;
    private static boolean itemEdited = false;
    private static boolean itemDeleted = false;

    public static void init() {
        reset();
    }

    public static void reset() {
        finishRequested = false;
        itemEdited = false;
        itemDeleted = false;
    }

    public static void refresh() {
        finishRequested = true;
    }

    public static boolean isFinishRequested() {
        return finishRequested;
    }

    public static void setItemEdited() {
        itemEdited = true;
    }

    public static void setItemDeleted() {
        itemDeleted = true;
    }

    /**
     * Reports a change once: the flag is cleared as it is read.
     */
    public static boolean isItemEdited() {
        boolean r = itemEdited;
        itemEdited = false;
        return r;
    }

    public static boolean isItemDeleted() {
        boolean r = itemDeleted;
        itemDeleted = false;
        return r;
    }
}
