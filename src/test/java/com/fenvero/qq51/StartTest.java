/*
 * Checks that MainActivity opens on HomeFrag and, with the location stub reporting 北京, shows its
 * home content and that city.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertTrue;

import com.baidu.location.LocationClient;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.frag.HomeFrag;

import org.junit.Test;

/** The README's start command: the app starts on its home tab in the located city. */
public class StartTest extends AppTest {

	@Test
	public void startsOnHomeTab() throws Exception {
		// The stub LocationClient reads this property when started; left unset, it reports a
		// failed fix.
		System.setProperty(LocationClient.CITY_SETTING, "北京");
		MainActivity main = open(MainActivity.class);
		assertTrue(main.cacheFrag instanceof HomeFrag);
		waitForText(main, "深度保洁");
		waitForText(main, "北京");
		System.out.println("== First screen ==\n" + texts(main.getWindow().getDecorView()));
	}
}
