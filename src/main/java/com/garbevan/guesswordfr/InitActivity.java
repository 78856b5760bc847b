/*
 * Launch screen that prepares the app. onCreate schedules a reminder two days out, starts crash
 * reporting, shows the init layout, loads the sound pool and runs AppInitializerTask. The task
 * prepares the bundled database off the main thread through SQLhelper.Initialize. On success this
 * activity finishes and opens StartActivity; on failure it shows an error dialog whose button
 * closes it.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class InitActivity extends Activity {
	
	PendingIntent pendingIntent;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        displayNotification();
        
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.init_activity);
        CustomSoundPool.InitSound(this);
        new AppInitializerTask().execute((Void) null);
    }
    
    private void displayNotification() {
    	Intent myIntent = new Intent(InitActivity.this, MyAlarmService.class);
        // MyAlarmService shows this extra as the notification body.
        myIntent.putExtra("text", "Besoin de votre aide, devinez de nouvelles associations !");

	    // The same context, service, intent and request code produce a matching PendingIntent on
	    // every launch, so the cancel below finds the alarm set on the previous start.
	    pendingIntent = PendingIntent.getService(InitActivity.this, 100500, myIntent, PendingIntent.FLAG_ONE_SHOT);
	    
	    AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // cancel already running alarm
        alarmManager.cancel(pendingIntent);

        long now = Calendar.getInstance().getTimeInMillis();
        // RTC fires at wall-clock time without waking the device. 1000*60*60*24*2 is 172,800,000
        // ms, two days, so every launch pushes the reminder two more days out.
        alarmManager.set(AlarmManager.RTC, now+1000*60*60*24*2, pendingIntent);
    }



    /**
     * Returns a non-cancelable dialog using the progressdialog layout. If show fails with
     * BadTokenException, the dialog is still configured and returned.
     */
    private ProgressDialog showInitProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        // show() may fail when the window is no longer valid
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {}
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    private void showInitErrorDialog(String error) {
        new AlertDialog.Builder(this)
                .setTitle("error =(")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(error)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Closes this screen, so a failed initialization ends at this dialog.
                        finish();
                    }
                })
                .create().show();
    }

    private void startMainActivity() {
        startActivity(new Intent(this,StartActivity.class));
        overridePendingTransition(0, 0);
    }

    private class AppInitializerTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                SQLhelper.Initialize();
            } catch (SQLiteException ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread. overridePendingTransition(0, 0) in
            // startMainActivity removes the switch animation.
            if (result) {
                finish();
                startMainActivity();
            } else {
                showInitErrorDialog("error");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();



    }
    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Constant.onDestroy(this);

		View root = findViewById(R.id.init_head);
		((App) getApplication()).unloadBackground(root);
	}

}
