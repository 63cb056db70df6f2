package com.solraria.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solraria.paid.app.MyApplication;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.VideoService;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {
	private final MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppHost.mountEmptyStorage();
		AppHost.startService();
	}

	private VerificationActivity verify(String code) {
		VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		screen.editTextVerify.setText(code);
		screen.buttonVerify.performClick();
		return screen;
	}

	@Test
	public void theServiceRefusesACodeAndNothingIsStored() {
		application.getSharedPreferences("passwordPrefs", Context.MODE_PRIVATE).edit().putString("password", "SPRING").commit();
		VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
		assertEquals("SPRING", screen.editTextVerify.getText().toString());

		screen.editTextVerify.setText("WATERFALL-2026");
		screen.buttonVerify.performClick();
		assertEquals("Invalid promo code, please re-enter the code.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(screen.isFinishing());
		assertEquals("no", application.getIsFreeResult());
		assertEquals("no", Utils.isFree);
		assertEquals("SPRING", application.getPassword());
		assertEquals(0, application.getTest());
		assertFalse(application.getSharedPreferences("resultPreferences", Context.MODE_PRIVATE).contains("result"));
	}

	@Test
	public void anEmptyCodeAsksForOne() {
		verify("   ");
		assertEquals("Please Enter Promo Code", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noAnswerSaysThereIsNoConnection() throws IOException {
		VideoService stopped = new VideoService(0, new File("stubs/data"));
		stopped.stop();
		AppHost.pointAt(stopped.host());
		verify("WATERFALL-2026");
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
