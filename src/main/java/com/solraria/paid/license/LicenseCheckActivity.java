/*
 * Abstract Activity subclass with no members, adding nothing to Activity behavior.
 */
package com.solraria.paid.license;

import android.app.Activity;

public abstract class LicenseCheckActivity extends Activity {

}
