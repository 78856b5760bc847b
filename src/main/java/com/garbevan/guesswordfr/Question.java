/*
 * Holds one question row; asss repeats ass1 to ass5 in the same order.
 */
package com.garbevan.guesswordfr;

public class Question {
	public long game_id;
	public String question;
	public String ass1;
	public String ass2;
	public String ass3;
	public String ass4;
	public String ass5;
	public String[] asss = new String[5];
}
