/*
 * Asks the user to rate or share the app and records when to ask again. Rate opens a store page
 * taken from manifest metadata or from a built-in address, Share opens a send chooser with a
 * recommendation text, Later schedules a new prompt, and No thanks just closes. Pressing back
 * before rating or sharing also schedules a new prompt; the actionTaken flag, shared by onClick
 * and onKeyDown, decides this.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.lib.Util.MetaData;

public class ActivityFeedback extends AppCompatActivity
	implements View.OnClickListener
{
	Button rateButton;
	Button shareButton;
	Button laterButton;
	Button noThanksButton;
	
	/**
	 * Set once rate or share was tapped, so back no longer postpones.
	 */
	boolean actionTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        rateButton = findViewById(R.id.btnRate);
        shareButton = findViewById(R.id.btnShare);
        laterButton = findViewById(R.id.btnLater);
        noThanksButton = findViewById(R.id.btnNothanks);

        rateButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        noThanksButton.setOnClickListener(this);

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Opening the screen clears all of this app's notifications.
		nm.cancelAll();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back postpones only when neither rate nor share was used; the key still goes to the
		// superclass for normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!actionTaken)
				postponeFeedback();
		}

		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onClick(View target) {
        
        if (target.equals(rateButton)) {

            // The metadata value overrides the built-in store address; when it is absent, the
            // default is used.
            String rateUrl = MetaData.getString(this, "example.WorldScope.url_rate_worldscope");
            if (rateUrl == null)
                rateUrl = "http://play.google.com/store/apps/details?id=example.WorldScope";
            Uri uri = Uri.parse(rateUrl);

            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myIntent);
            }
            catch (ActivityNotFoundException anfEx) {
                // If no app can open the address, only a short toast appears; the action still
                // counts as taken.
                Toast.makeText(this, anfEx.getMessage(), Toast.LENGTH_SHORT).show();
            }
			actionTaken = true;
        }
        else if (target.equals(shareButton)) {
            
	        Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
	        // The placeholder in the recommendation string receives the site address.
	        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.msgYourFeedbackRecommendationText), "http://www.webcams.example"));
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msgYourFeedbackRecommendationSubject));
	        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.titShareWithFriends)));
			actionTaken = true;
        }
        else if (target.equals(laterButton)) {
			postponeFeedback();
            finish();
        }
        else if (target.equals(noThanksButton)) {
            // No thanks writes no preference, unlike Later and back.
            finish();
        }
    }

	/**
	 * Resets the countdown to 25, stored as a string in the default shared preferences.
	 */
	private void postponeFeedback() {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putString("feedbackCountdown", "25");
		// commit writes synchronously, so the value is saved before finish runs in the Later path.
		ed.commit();
	}
}
