/*
 * Edits three display options, author, number and only-new, each kept as "S" or "N". onCreate
 * ticks the boxes from MyCoachActivity's static strings; OK writes each choice through
 * MyCoachActivity.settings, updates those strings and sets the visibility of MyCoachActivity's
 * static views directly, so MyCoachActivity must have filled those fields before this screen
 * opens. Every click that reaches onClick finishes the activity.
 */
package com.obsafen.mycoach;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

public class SettingActivity extends Activity implements OnClickListener, OnCheckedChangeListener {

	CheckBox cBautor,cBnumero,cBonlynew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Clearing fullscreen brings the status bar back, and the screen is locked to portrait.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		cBautor = (CheckBox)findViewById(R.id.cBautor);
	    cBnumero = (CheckBox)findViewById(R.id.cBnumero);
	    cBonlynew = (CheckBox)findViewById(R.id.cBonlynew);
	    
	    cBautor.setOnCheckedChangeListener(this);
	    cBnumero.setOnCheckedChangeListener(this);
	    cBonlynew.setOnCheckedChangeListener(this);
	    
	    Button sbtok = (Button)findViewById(R.id.sbtok);
	    sbtok.setOnClickListener(this);
	    
	    // A switch on a String throws on null, so sautor, snumero and sonlynew must be set; an
	    // unknown author value unticks its box, while the other two keep the layout's default.
	    switch(MyCoachActivity.sautor){
	    case "N":
	    	cBautor.setChecked(false);
	    	break;
	    case "S":
	    	cBautor.setChecked(true);
	    	break;
	    default:
	    	cBautor.setChecked(false);
	    	break;
	    }
	    
	    switch(MyCoachActivity.snumero){
	    case "N":
	    	cBnumero.setChecked(false);
	    	break;
	    case "S":
	    	cBnumero.setChecked(true);
	    	break;
	    default:
	    	break;
	    }
	    
	    switch(MyCoachActivity.sonlynew){
	    case "N":
	    	cBonlynew.setChecked(false);
	    	break;
	    case "S":
	    	cBonlynew.setChecked(true);
	    	break;
	    default:
	    	break;
	    }
	}

	/**
	 * Left empty: the boxes are read only when OK is pressed, so ticking without OK changes
	 * nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sbtok) {
			
			// The author box works in reverse: ticked stores "S" and hides both author views,
			// unticked shows them.
			if(cBautor.isChecked() == true){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("AUTOR", "S");		
				editor.apply();
				MyCoachActivity.sautor = "S";
				MyCoachActivity.tVautor.setVisibility(View.INVISIBLE);
				MyCoachActivity.tVautor2.setVisibility(View.INVISIBLE);
			}
			
			if(cBautor.isChecked() == false){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("AUTOR", "N");		
				editor.apply();
				MyCoachActivity.sautor = "N";								
				MyCoachActivity.tVautor.setVisibility(View.VISIBLE);
				MyCoachActivity.tVautor2.setVisibility(View.VISIBLE);
			}
			
			// The number box is direct: ticked stores "S" and makes tVidcita visible.
			if(cBnumero.isChecked() == true){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("NUMERO", "S");		
				editor.apply();
				MyCoachActivity.snumero = "S";
				MyCoachActivity.tVidcita.setVisibility(View.VISIBLE);
			}
			
			if(cBnumero.isChecked() == false){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("NUMERO", "N");		
				editor.apply();
				MyCoachActivity.snumero = "N";								
				MyCoachActivity.tVidcita.setVisibility(View.INVISIBLE);
			}
			
			// Turning only-new on saves the current position in CITAACTUALTEMP; turning it off
			// restores CITAACTUAL from that saved value. Leaving the box as it was keeps both.
			if(cBonlynew.isChecked() == true && MyCoachActivity.sonlynew.equals("N")){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("SONLYNEW", "S");		
				editor.putInt("CITAACTUALTEMP", MyCoachActivity.citaactual);		
				editor.apply();
				MyCoachActivity.citaactualtemp = MyCoachActivity.citaactual;
				MyCoachActivity.sonlynew = "S";				
			}
			
			if(cBonlynew.isChecked() == false && MyCoachActivity.sonlynew.equals("S")){
				SharedPreferences.Editor editor = MyCoachActivity.settings.edit();
				editor.putString("SONLYNEW", "N");		
				editor.putInt("CITAACTUAL", MyCoachActivity.citaactualtemp);		
				editor.apply();
				MyCoachActivity.citaactual = MyCoachActivity.citaactualtemp;
				MyCoachActivity.sonlynew = "N";								
			}			
		}
		// Runs for every click, after the settings are written when the click was OK.
		this.finish();
	}
}
