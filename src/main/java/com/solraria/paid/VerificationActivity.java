/*
 * Lets the user unlock videos by entering a promo code that is checked against a remote JSON
 * endpoint. onCreate prefills the code and the unlock flag from the application object and closes
 * at once if already unlocked. On a click, the trimmed code is appended to a URL and passed to
 * ProcessPostService.parsejson. A "yes" reply stores the reply, code and flag in shared
 * preferences and closes the screen. Any other reply shows a dialog, and any exception shows a
 * no-connection toast.
 */
package com.solraria.paid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solraria.paid.app.MyApplication;
import com.solraria.paid.utils.Utils;
import com.solraria.paid.webprocess.ProcessPostService;

public class VerificationActivity extends Activity
{
	EditText editTextVerify;
	Button buttonVerify;
	
	String password = "";
	String result = "";
	String recoverPass = "";
	/**
	 * Equals 1 once unlocked; it is loaded from the application in onCreate, set on success and
	 * saved with the code.
	 */
	int test=0;
	
	/**
	 * Assigned only when the reply is saved.
	 */
	String myPrefsName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification);
		
		editTextVerify = (EditText) findViewById(R.id.editTextVerify);
		buttonVerify = (Button) findViewById(R.id.buttonVerify);
		buttonVerify.setOnClickListener(buttonVerifyClickListener);
	    
		// The application object must be a MyApplication, or this cast throws ClassCastException.
		MyApplication mApplication=(MyApplication)getApplicationContext();
		recoverPass = mApplication.getPassword();
		editTextVerify.setText(recoverPass);
		test=mApplication.getTest();
		
		// An earlier unlock skips input entirely: the toast shows and the activity closes right
		// after its layout is set.
		if(test==1){
			Toast.makeText(VerificationActivity.this, "Your videos already unlocked.", 1000).show();

			finish();
		}
	}
	
	private View.OnClickListener buttonVerifyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			
			// Trimming makes a whitespace-only entry count as empty, so it takes the "Please Enter
			// Promo Code" branch.
			password = editTextVerify.getText().toString().trim();
			
			if(!password.equals(""))
			{
				try
				{
					String jsonurl=Utils.verifyCodeJsonURL;
					// For code "ABC", the request URL is the base URL, then "ABC/", then the fixed
					// trailing segment.
					result = ProcessPostService.parsejson(jsonurl+password+"/"+ "APP_ID_PLACEHOLDER");
					// Utils.isFree gets the reply whatever it is, even when it is not "yes".
					Utils.isFree = result;
						
					// "YES" or "Yes" also unlock; a null reply throws here and ends in the
					// no-connection toast.
					if (result.equalsIgnoreCase("yes") )
					{
		
					// Set before saving so the stored flag reads 1.
					test = 1;
					
					saveResultInPreferences();
					savepasswardInPreferences();
					
					Toast.makeText(VerificationActivity.this, "Your videos have been unlocked.", 1000).show();

					finish();
					}
		
					else
					{
						Utils.showDialog(VerificationActivity.this, "Invalid promo code, please re-enter the code.");
					}
				}
				catch(Exception e)
				{
					// Every failure, including a bad reply, gets this same message.
					Toast.makeText(VerificationActivity.this.getBaseContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
				}
			}
			
			else
			{
				Toast.makeText(VerificationActivity.this.getBaseContext(), "Please Enter Promo Code", Toast.LENGTH_LONG).show();
			}
		}
		
		// Writes the reply under "result" in "resultPreferences"; commit() writes synchronously.
		private void saveResultInPreferences()
		{
			myPrefsName = "resultPreferences";
			SharedPreferences myPrefs = getSharedPreferences(myPrefsName, MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putString("result", result);
			prefsEditor.commit();
		}
		// Stores the entered code and the flag in "passwordPrefs".
		private void savepasswardInPreferences()
		{
			SharedPreferences sharedPreferences = getSharedPreferences("passwordPrefs",MODE_PRIVATE);
			// Creating Editor 
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Put your value
			editor.putString("password", password);
			editor.putInt("test", test);
			// Commits your edits
			editor.commit();
		}
	};
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
