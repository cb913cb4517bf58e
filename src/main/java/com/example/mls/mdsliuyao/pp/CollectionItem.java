package com.example.mls.mdsliuyao.pp;

/**
 * One saved reading as the collection list shows it.
 */
public class CollectionItem {
    int id;
    String name = "";
    String note = "";
    String yaoData = "";
    String guaName = "";
    String changedGuaName = "";
    int year, month, day, hour, minute;
    boolean dayNegated = false;
    String saveTime = "";
    boolean collected = false;
}
