/*
 * Plain data holder with one public field, uniq_code, and no behaviour.
 */
package com.garbevan.guesswordfr.dbClasses;

public class RestoreProgressInfo {
    public String uniq_code;
}
