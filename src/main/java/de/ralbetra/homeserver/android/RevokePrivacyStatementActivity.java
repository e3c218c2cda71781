/*
 * Shows the day- or night-themed screen reached from AgreeToPrivacyStatementActivity when the user
 * confirms disagreeing.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.ralbetra.homeserver.model.NightModeType;

public class RevokePrivacyStatementActivity  extends Activity{

	/**
	 * Back restarts at SplashActivity and finishes this screen, so the startup routing runs again.
	 */
	public void backBtnClicked(View v) {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setTheme(Application.getInstance().getNightModeType() == NightModeType.DAY ? R.style.RevokePrivacyStatementActivityDayMode : R.style.RevokePrivacyStatementActivityNightMode);
		setContentView(R.layout.activity_revoke_privacy_statement);
	}
}
