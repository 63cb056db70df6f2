/*
 * Shows the license text and only lets the user into VideoWallpaperSettings once it is accepted.
 * If the application object already reports acceptance, the settings screen opens and this one
 * finishes at once. Otherwise Accept stores the flag in shared preferences and opens settings, and
 * Decline closes this screen without storing anything.
 */
package com.solraria.paid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solraria.paid.app.MyApplication;

public class LicenseActivity extends Activity{
	TextView txtlicense;
	Button btnAccept,btnDecline;
	Boolean boolLicense=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);

		MyApplication mApplication = (MyApplication)getApplicationContext();
		boolLicense = mApplication.getboolLicense();
		if(boolLicense==true)
		{
			Intent i = new Intent(LicenseActivity.this,VideoWallpaperSettings.class);
			startActivity(i);

			// finish() does not end onCreate, so the views below are still bound and their
			// listeners set before the activity closes.
			finish();
		}
		txtlicense = (TextView)findViewById(R.id.txtLicense);
		btnAccept= (Button)findViewById(R.id.btnAccept);
		
		btnDecline= (Button)findViewById(R.id.btnDecline);

		
		txtlicense.setText("Copyright 2012. All rights reserved. For help and support visit www.helpdesk.example.\n\n"
				+ "By installing and using this application, you agree to the following terms and conditions: " +
				"the software is provided as it is, without any warranty, express or implied, including but not limited to the warranties of merchantability, fitness for a particular purpose and non-infringement. The author shall not be liable for any claim, damages or other liability, whether this be in action of contract, tort or " +
				"otherwise, deriving from, out of or linked to the application.");
		
		btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before the save, since saveBoolLicenseInPreferences writes the current field
				// value, which here is always true.
				boolLicense = true;
				
				saveBoolLicenseInPreferences();
				
				Intent i = new Intent(LicenseActivity.this,VideoWallpaperSettings.class);
				startActivity(i);

				
				finish();
				
				
				
			}
		});
		btnDecline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	
		
		
	}
	
	private void saveBoolLicenseInPreferences() {

			SharedPreferences sharedPreferences=getSharedPreferences("boolLicensePrefs", 1);

			SharedPreferences.Editor editor =sharedPreferences.edit();
			// Stored under key boolLicense in the file boolLicensePrefs; commit() writes it
			// synchronously before the settings screen is started.
			editor.putBoolean("boolLicense", boolLicense);
			editor.commit();
			
	}

}
