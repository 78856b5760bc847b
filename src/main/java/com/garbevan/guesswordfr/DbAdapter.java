/*
 * Reads question rows from the bundled words table. open creates the helper and a writable
 * database, and open must precede getQuestion and close. getQuestion fetches the first row whose
 * _id is above the given id and passes every text column through UpdateString. close closes the
 * helper.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
	
    // Keys for Quest
    public static final String KEY_QUEST_ROWID = "_id";
    public static final String KEY_QUEST_QUESTION = "question";
    public static final String KEY_QUEST_ASS1 = "ass1";
    public static final String KEY_QUEST_ASS2 = "ass2";
    public static final String KEY_QUEST_ASS3 = "ass3";
    public static final String KEY_QUEST_ASS4 = "ass4";
    public static final String KEY_QUEST_ASS5 = "ass5";

    
    private Context context;
    
    private SQLiteDatabase databaseGame;

    private SQLhelper dbHelperGame;



    public DbAdapter(Context context) {
        this.context = context;
    }

    public DbAdapter open() throws SQLException {
           dbHelperGame = new SQLhelper(context);
           databaseGame = dbHelperGame.getWritableDatabase();
       
        return this;
    }

    public void close() {
    	dbHelperGame.close();
    }

    /**
     * The selection is _id > id ordered by _id, so passing the previous game_id yields the next
     * question: with ids 3, 7 and 9, id 3 gives row 7. When no row matches, the returned Question
     * keeps game_id 0 and null strings.
     */
    public Question getQuestion(long id) {
        Cursor c = databaseGame.query("words", new String[]{KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_ASS1, KEY_QUEST_ASS2
            ,KEY_QUEST_ASS3,KEY_QUEST_ASS4,KEY_QUEST_ASS5},
        KEY_QUEST_ROWID+">"+id, null, null, null, KEY_QUEST_ROWID);

        Question q = new Question();
        if(c.moveToFirst()) {
        	 q.game_id = c.getLong(0);
        	 q.question = UpdateString(c.getString(1));
        	 q.ass1 = UpdateString(c.getString(2));
        	 q.ass2 = UpdateString(c.getString(3));
        	 q.ass3 = UpdateString(c.getString(4));
        	 q.ass4 = UpdateString(c.getString(5));
        	 q.ass5 = UpdateString(c.getString(6));
        	 q.asss[0] = q.ass1;
        	 q.asss[1] = q.ass2;
        	 q.asss[2] = q.ass3;
        	 q.asss[3] = q.ass4;
        	 q.asss[4] = q.ass5;
        }
        c.close();
        return q;
    }

    /**
     * With the order 1 to 10, GetString copies characters unchanged in whole blocks of ten and
     * drops any remainder, and the result is then trimmed.
     */
    private String UpdateString(String _s){
    	// character order used to unscramble the stored text
    	int[] order ={1,2,3,4,5,6,7,8,9,10};
    	_s = GetString(_s,order);
    	return _s.trim();
    }

    // Reorders each block of characters by the given 1-based positions
    private String GetString(String _intString, int[] _protcol){
        // Only full blocks are kept: a 25-character input gives _dim 2 and 20 output characters.
        // An input shorter than the order length yields an empty string.
        int _dim = _intString.length()/_protcol.length;
    	String _outString = "";
    	for(int i=0;i<_dim;i++){
    		for(int j=0;j<_protcol.length;j++){
    			_outString += _intString.charAt(_protcol[j]-1+_protcol.length*i);
    		}
    	}
    	return _outString;
    }
  
}
