/*
 * Plain data holder with only a boxed Boolean status and a message.
 */
package com.garbevan.guesswordfr.dbClasses;

public class SimpleResult {
    public Boolean status;
    public String message;
}
