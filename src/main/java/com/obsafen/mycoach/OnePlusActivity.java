/*
 * Shows a Google +1 button and a close button, refreshing the +1 button each time the screen
 * resumes. A +1 tap launches the intent the button supplies and records RATE "S" in the
 * PREFERENCES store; if the launch throws, a short toast appears instead. The back key is
 * disabled, so btmegusta is the only way out.
 */
package com.obsafen.mycoach;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;

public class OnePlusActivity extends Activity implements OnClickListener {

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private PlusOneButton mPlusOneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_plus_layout);
				
		// Keeps the saved language in the static idioma2, defaulting to "en".
		OnePlusActivity.settings2 = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
		OnePlusActivity.idioma2 = OnePlusActivity.settings2.getString("IDIOMA", "en");
		
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		mPlusOneButton.setOnClickListener(this);
		
		btmegusta = (Button)findViewById(R.id.btmegusta);
		btmegusta.setOnClickListener(this);
		
		mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
		    // The onPlusOneClick() method is invoked when the user clicks the +1
		    // button.
		    @Override
		    public void onPlusOneClick(Intent intent) {
				try {
					// RATE is written only once the launch returns without throwing and before any
					// result comes back; an exception skips the write and shows the nodata
					// message.
					startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
					SharedPreferences settings = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("RATE", "S");
					editor.apply();
				} catch (Exception e) {
					Toast.makeText(getApplication(), getString(R.string.nodata),
					        Toast.LENGTH_SHORT).show();
				}
		    }							

		});
	}
	
	static String idioma2;
	public static SharedPreferences settings2;
	Button btmegusta;
	
	@Override
	public void onBackPressed() { }

	@Override
	public void onClick(View v) {
		// The +1 button is routed here too but matches no branch, so only btmegusta closes the
		// screen.
		if (v.getId() == R.id.btmegusta) {

			finish();
		}

	}
	
	@Override
	  public void onResume() {
	    super.onResume();
	    // Refresh the state of the +1 button each time the activity receives focus.
	    mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.obsafen.mycoach", PLUS_ONE_REQUEST_CODE);
	  }
}
