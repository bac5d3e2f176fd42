/*
 * Robolectric tests of the main screen's home tab. Each one sets the city that LocationClient
 * reports through a system property before opening MainActivity, so the home sees that city from
 * its first load. It then waits for text that the asynchronous loads bring before checking the
 * city label, the advert pager, the service grid and the screens that taps start. Every assertion
 * runs after such a wait, so no check races a network callback.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;
import com.fenvero.qq51.main.ServiceListActivity;
import com.fenvero.qq51.main.login.LoginActivity;
import com.fenvero.qq51.main.usercent.MyCollectionsActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.MyPointsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The home tab (HomeFrag) and the rules of its city and its taps. */
public class HomeTest extends AppTest {

	/**
	 * Reads the title bar's left_text label, which is also the view tapped to choose a city by
	 * hand.
	 */
	private static String city(MainActivity main) {
		return ((TextView) main.findViewById(R.id.left_text)).getText().toString();
	}

	@Test
	public void homeShowsLocatedCityAdvertsAndServicesAndOpensScreens() throws Exception {
		System.setProperty(LocationClient.CITY_SETTING, "上海");
		final MainActivity main = loginBuyer();
		waitForText(main, "电路检修"); // sold in 上海 only
		assertEquals("上海", city(main));
		final GridView grid = (GridView) main.findViewById(R.id.frag_main_gridview);
		// Adverts and service cards arrive separately, so this waits until the grid has laid out
		// both children and the pager has an adapter before counting pages.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 2
						&& ((ViewPager) main.findViewById(R.id.viewPagerTopShow)).getAdapter() != null;
			}
		});
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPagerTopShow)).getAdapter().getCount());

		View home = main.cacheFrag.getView();
		tap(home, "电路检修");
		assertEquals("6", started(main, ServiceDetailActivity.class).getStringExtra("serverId"));
		// Each section has its own 更多 link. Searching from the parent of the 维修服务 heading hits
		// that section's link, which asks for classId 2 with from 1.
		tap((View) find(home, "维修服务").getParent(), "更多");
		Intent more = started(main, ServiceListActivity.class);
		assertEquals(1, more.getIntExtra("from", -1));
		assertEquals("2", more.getStringExtra("classId"));
		grid.getChildAt(0).findViewById(R.id.item_viewpager_image).performClick(); // the 深度保洁 advert
		assertEquals("2", started(main, ServiceDetailActivity.class).getStringExtra("serverId"));
		main.findViewById(R.id.home_search).performClick();
		// The search box opens the same list screen with from 0, against 1 for a section's 更多, so
		// the extra tells the two entries apart.
		assertEquals(0, started(main, ServiceListActivity.class).getIntExtra("from", -1));
		main.findViewById(R.id.tvMyCollect).performClick();
		started(main, MyCollectionsActivity.class);
		main.findViewById(R.id.tvMyOrder).performClick();
		started(main, MyOrderListActivity.class);
		main.findViewById(R.id.tvMyPoint).performClick();
		started(main, MyPointsActivity.class);
	}

	/** A located city not in the list falls back to the first; a city chosen by hand reloads the home. */
	@Test
	public void unknownCityFallsBackToFirstAndChoiceReloads() throws Exception {
		// 深圳 is not among the listed cities, so the home falls back to the first one, 北京, and
		// shows only what is sold there.
		System.setProperty(LocationClient.CITY_SETTING, "深圳");
		MainActivity main = open(MainActivity.class);
		waitForText(main, "水管维修");
		assertEquals("北京", city(main));
		assertFalse(texts(main.cacheFrag.getView()).contains("电路检修"));

		main.findViewById(R.id.left_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks position 1 of the city dialog, which this test expects to be 上海. The choice closes
		// the dialog, updates the label and the app's cityId, and reloads the home with 上海's
		// services.
		dialog.getListView().performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals("上海", city(main));
		assertEquals("102", BaseMainApp.getInstance().cityId);
		waitForText(main, "电路检修");
	}

	/** A banner link that no installed app opens does nothing, and the app goes on. */
	@Test
	public void bannerLinkNoAppOpensDoesNothing() throws Exception {
		MainActivity main = open(MainActivity.class);
		View banner = LayoutInflater.from(main).inflate(R.layout.item_viewpager_image, null);
		View image = banner.findViewById(R.id.item_viewpager_image);
		// A link with no scheme, put on the image as its tag before the click listeners are set,
		// which no installed activity is expected to open.
		image.setTag("www.example.com/offer");
		main.setBannerClickListeners(Collections.singletonList(banner));
		// With checkActivities on, Robolectric throws when startActivity finds no matching
		// activity. The click therefore has to handle that itself for the activity to stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		image.performClick();
		assertFalse(main.isFinishing());
	}

	/** Recreated (as on rotation) while located in no listed city, the home keeps the city it fell back to. */
	@Test
	public void recreatedHomeKeepsItsCity() throws Exception {
		System.setProperty(LocationClient.CITY_SETTING, "深圳");
		// A controller keeps hold of the activity so that the same instance can be recreated once
		// the fallback city has loaded.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForText(controller.get(), "水管维修");
		MainActivity main = controller.recreate().get();
		waitForText(main, "水管维修");
		assertEquals("北京", city(main));
		assertFalse(texts(main.cacheFrag.getView()).contains("电路检修"));
	}

	/** A failed fix says so and loads no adverts; collections, orders and points ask a logged-out user to log in. */
	@Test
	public void failedLocationAndLoggedOutTaps() throws Exception {
		// An empty reported city makes location fail: the label shows 定位失败, no advert adapter is
		// set and cityId stays null.
		System.setProperty(LocationClient.CITY_SETTING, "");
		MainActivity main = open(MainActivity.class);
		waitForText(main, "定位失败");
		assertNull(((ViewPager) main.findViewById(R.id.viewPagerTopShow)).getAdapter());
		assertNull(BaseMainApp.getInstance().cityId);
		// With no login, each of the three shortcuts starts LoginActivity instead of its own
		// screen.
		for (int id : new int[] {R.id.tvMyCollect, R.id.tvMyOrder, R.id.tvMyPoint}) {
			main.findViewById(id).performClick();
			started(main, LoginActivity.class);
		}
	}
}
