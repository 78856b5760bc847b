/*
 * Plain data holder: a boxed Boolean status, a message, a package name and save data.
 */
package com.garbevan.guesswordfr.dbClasses;

public class RestoreProgressResult {
    public Boolean status;
    public String message;
    public String package_name;
    public String save_data;
}
