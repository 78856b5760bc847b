/*
 * Plain data holder pairing a package name with a save data string.
 */
package com.garbevan.guesswordfr.dbClasses;

public class SaveProgressInfo {
    public String package_name;
    public String save_data;
}
