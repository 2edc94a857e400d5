package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.ConfigurationHelper;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.style.StyleHelper;
import de.valdenia.appcreator.style.StyleUtility;

/**************************************************************************
 * This class shows the Splashcreen and loads all needed config and style data
 * in a background thread.
 * After the loading has finished and the defined time expired the Activity
 * ActMain is started.
 **************************************************************************/
public class ActStart extends Activity
{

    /**
     * Set to 0 in onCreate before it is used, so the delay posted there is 0 ms.
     */
    private static int SPLASHSCREEN_DURATION = 2500;
    /**
     * Set once ActMain has been launched; onResume then finishes this activity.
     */
    private boolean bAppStarted = false;
    /**
     * ActMain starts only when both this flag and bTimeExpired are true, whichever is set last.
     */
    private boolean bInitialized = false;
    private boolean bTimeExpired = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show splashscreen
        setContentView(R.layout.act_start);

        // no splashscreen
        SPLASHSCREEN_DURATION = 0;

        // start init task
        new InitTask().execute();

        // delay
        Handler handler = new Handler();
        // The handler posts to the main thread, where onPostExecute also runs, so the flag checks
        // in startActivity() cannot interleave.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bTimeExpired = true;
                startActivity();
            }
        }, SPLASHSCREEN_DURATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // close start activity after ActMain is started once
        if (bAppStarted) {
            // Reached when the user comes back to this activity after ActMain was started, so the
            // splash screen is not shown a second time.
            finish();
        }
    }

    /**
     * Start's the Activity ActMain if the defined time expired and the loading task finished
     */
    void startActivity() {
        // Called by both the timer and the init task; only the second caller passes this check.
        if (bInitialized && bTimeExpired) {
            bAppStarted = true;
            startActivity(new Intent(getApplicationContext(), ActMain.class));
        }
    }


    /**************************************************************************
     * Private class for loading of all needed data
     **************************************************************************/
    private class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // create ConfigurationUtility which contains all needed configuration information
            new ConfigurationUtility(getApplicationContext());
            // create StyleUtility which contains all needed style information
            new StyleUtility(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground has returned.
            bInitialized = true;
            // start ActMain if the defined time expired
            startActivity();
        }
    }

    /**************************************************************************
     * Private class for loading of all needed data
     **************************************************************************/
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // create ConfigurationHelper which contains all needed configuration information
            new ConfigurationHelper(getApplicationContext());
            // create StyleHelper which contains all needed style information
            new StyleHelper(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            bTimeExpired = true;
            // start ActMain
            startActivity(new Intent(getApplicationContext(), ActMain.class));
        }
    }

}
