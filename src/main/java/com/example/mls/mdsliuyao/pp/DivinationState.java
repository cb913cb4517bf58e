package com.example.mls.mdsliuyao.pp;

/**
 * The reading being worked on, handed between screens through static fields rather than intent
 * extras.
 */
public class DivinationState {
    public static String question = "";
    public static int year, month, day, hour, minute;
    public static boolean manualInput = false;
    // Six digits, first toss first: 0 老阴, 1 少阳, 2 少阴, 3 老阳.
    public static String yaoCode = "";

    // The saved reading opened from the collection list.
    public static boolean fromCollection = false;
    public static int index, id;
    public static String name = "";
    public static String note = "";
    public static String yaoData = "";
    public static boolean dayNegated = false;
}
