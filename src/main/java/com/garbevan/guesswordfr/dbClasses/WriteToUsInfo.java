/*
 * Plain data holder: an Integer user id, plus package name, mail and message strings.
 */
package com.garbevan.guesswordfr.dbClasses;

public class WriteToUsInfo {
    public Integer user_id;
    public String package_name;
    public String mail;
    public String message;
}
