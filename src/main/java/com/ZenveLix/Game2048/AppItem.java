/*
 * Gson fills these public fields by name from one catalog object, and a key that is absent leaves
 * its field null.
 */
package com.ZenveLix.Game2048;

/**
 * Gson model of one app in the other-apps catalog. imagePath names the app's image in Firebase
 * Storage.
 */
public class AppItem {
    public String packageName;
    public String title;
    public String description;
    public String imagePath;
}
