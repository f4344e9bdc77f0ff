/*
 * Checks start-up: the application class is TalbeRaApplication, the splash plays the dce_anim raw
 * video, and when that video completes the splash starts HomeActivity and finishes, after which
 * every home button is visible.
 */
package com.talbera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.talbera.Host;
import com.talbera.utils.TalbeRaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void splashOpensHomeWhenItsVideoCompletes() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TalbeRaApplication);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		VideoView video = (VideoView) splash.findViewById(R.id.videoView);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.dce_anim));

		// Robolectric plays no video, so the completion listener is called directly, with null for
		// the player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
				R.id.imageButton5, R.id.next_btn }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		// The test returns only after HomeActivity.BannerFlag becomes true.
		Host.waitUntil("home's conventions load", () -> HomeActivity.BannerFlag);
	}
}
