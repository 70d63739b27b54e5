/*
 * Runs the launcher under Robolectric and follows the intent it starts, building that screen with
 * the same intent. It then prints the screen's class name, followed by the text of every shown,
 * non-empty TextView, found by walking the view tree depth-first.
 */
package com.veltavia.taxigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command runs the app from its launcher in its host, Robolectric,
 * and prints the screen it lands on with that screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
		System.out.println("Screen: " + screenClass.getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so text from hidden parts of
		// the layout is skipped.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
