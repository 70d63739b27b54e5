/*
 * Smoke test that takes every listed activity through create, start and resume with one saved card
 * in place, so a screen fails only by throwing while it opens.
 */
package com.veltavia.taxigo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the manifest is created, started and resumed on a saved card. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {
	@Before
	public void setUp() {
		Support.resetApp();
		Support.saveCard(1400000000, "Tiananmen Square", "East Chang'an Avenue", "北京市东城区东长安街");
	}

	@Test
	public void everyScreenOpens() {
		// The list is written out by hand and not read from the manifest, so a new screen has to
		// be added here.
		Class<?>[] all = {StartActivity.class, AboutActivity.class, AudioRecordActivity.class, HowToUseActivity.class, LocationDemo.class, MainActivity.class, MainActivityGoogle.class, MemoryActivity.class, MyCardsActivity.class, NearByWebActivity.class, SettingActivity.class, SettingActivity360.class, SettingActivityYyb.class, TaxiCardActivity.class, TaxiCardActivityBaidu.class, TaxiCardActivityGoogle.class, TaxiCardShowActivity.class, TaxiCardShowActivityGoogle.class, TaxiCardShowImgActivity.class, TaxiCardShowMapActivity.class, TaxiCardShowMapActivityGoogle.class, TaxiCardShowRouteMapActivity.class, TaxiCardShowTextActivity.class};
		for (Class<?> c : all) {
			Robolectric.buildActivity(c.asSubclass(android.app.Activity.class)).setup();
		}
	}
}
