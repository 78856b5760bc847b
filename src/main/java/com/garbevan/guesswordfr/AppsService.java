package com.garbevan.guesswordfr;

import com.garbevan.guesswordfr.dbClasses.RestoreProgressInfo;
import com.garbevan.guesswordfr.dbClasses.RestoreProgressResult;
import com.garbevan.guesswordfr.dbClasses.SaveProgressInfo;
import com.garbevan.guesswordfr.dbClasses.SaveProgressResult;
import com.garbevan.guesswordfr.dbClasses.SimpleResult;
import com.garbevan.guesswordfr.dbClasses.WriteToUsInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The game's server: progress is saved under a code and restored by it; messages go to the team.
 */
public interface AppsService {
    @POST("/save_progress")
    void SaveProgress(@Body SaveProgressInfo info, Callback<SaveProgressResult> callback);

    @POST("/restore_progress")
    void RestoreProgress(@Body RestoreProgressInfo info, Callback<RestoreProgressResult> callback);

    @POST("/write_to_us")
    void WriteToUs(@Body WriteToUsInfo info, Callback<SimpleResult> callback);
}
