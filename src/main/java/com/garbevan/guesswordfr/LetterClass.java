/*
 * Holds only the Context given to its constructor and has no other behavior.
 */
package com.garbevan.guesswordfr;

import android.content.Context;

public class LetterClass {
	Context context = null;
	
	
	public LetterClass( Context context){
		
		
		this.context = context;
	}

}
