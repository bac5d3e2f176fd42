/*
 * Walks a buyer's browsing in 北京: MainActivity's home and serve tabs, and ServiceListActivity
 * reached by a class link, a search or the serve tree, with its sort toggles, price filter and
 * pull paging. It also covers ClassifyActivity's class tree and ServiceDetailActivity's facts,
 * collecting, log-in guard and teardown. home sets the city before MainActivity opens, and
 * repairList builds on home. names and waitForNames compare the whole ordered list of service
 * names that the list's adapter holds.
 */
package com.fenvero.qq51;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.common.pullableview.PullToRefreshLayout;
import com.fenvero.qq51.main.ClassifyActivity;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.PriceFilterActicity;
import com.fenvero.qq51.main.ServiceDetailActivity;
import com.fenvero.qq51.main.ServiceListActivity;
import com.fenvero.qq51.main.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Service classes, the service list with its sorts, price filter and paging, and a service's detail. */
public class ServiceTest extends AppTest {

	/** MainActivity on its home tab, located in 北京, once the home's services show. */
	private static MainActivity home() throws Exception {
		// Set before open so the home loads for 北京 from the start;
		// detailShowsServiceAndCollectsItOnce sets it the same way before loginBuyer.
		System.setProperty(LocationClient.CITY_SETTING, "北京");
		MainActivity main = open(MainActivity.class);
		waitForText(main, "水管维修");
		return main;
	}

	/** The list the home's 维修服务 "more" link opens: class 2 in 北京, in the server's order. */
	private static ServiceListActivity repairList() throws Exception {
		MainActivity main = home();
		// The section's title view is found by its text and its parent is searched for 更多, so the
		// link tapped is the 维修服务 section's and not another section's.
		tap((View) find(main.cacheFrag.getView(), "维修服务").getParent(), "更多");
		ServiceListActivity list = next(main, ServiceListActivity.class);
		waitForNames(list, "空调维修", "水管维修", "热水器维修");
		return list;
	}

	/** The name each row of the list shows, all rows, whether or not they fit on screen. */
	private static List<String> names(ServiceListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lvService);
		List<String> names = new ArrayList<String>();
		// Rows come from the adapter's getView for every position, not from the ListView's
		// children, so rows off screen count too; a list with no adapter yet gives no names.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			names.add(((TextView) row.findViewById(R.id.service_list_item_name)).getText().toString());
		}
		return names;
	}

	private static void waitForNames(final ServiceListActivity list, final String... expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// List equality needs the same names in the same order and number, so waitForNames
				// with no names waits for an empty list.
				return names(list).equals(asList(expected));
			}
		});
	}

	@Test
	public void serveTabExpandsClassAndOpensItsServices() throws Exception {
		final MainActivity main = home();
		main.findViewById(R.id.tab_serve).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.cacheFrag.getView() != null && find(main.cacheFrag.getView(), "教育培训") != null;
			}
		});
		View serve = main.cacheFrag.getView();
		assertEquals(View.GONE, serve.findViewById(R.id.title_left_back).getVisibility());
		// Tapping a class opens its sub-classes in place, and tapping a sub-class opens its
		// service list.
		tap(serve, "维修服务");
		waitForText(main, "水电维修");
		tap(serve, "水电维修");
		ServiceListActivity list = next(main, ServiceListActivity.class);
		waitForNames(list, "水管维修"); // 电路检修, of the same class, is sold in 上海 only
	}

	@Test
	public void searchListsServicesByKeyword() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_search).performClick();
		ServiceListActivity list = next(main, ServiceListActivity.class);
		// Before a search the filter bar is gone and the search link is invisible; performClick
		// below still fires on the invisible view.
		assertEquals(View.GONE, list.findViewById(R.id.layoutFilter).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.tvSearch).getVisibility());
		((TextView) list.findViewById(R.id.etSearch)).setText("维修");
		list.findViewById(R.id.tvSearch).performClick();
		waitForNames(list, "空调维修", "水管维修", "热水器维修");
		// The filter bar shows once results are in.
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutFilter).getVisibility());
		tap(list.findViewById(R.id.lvService), "水管维修");
		// The tapped row's serverId, "5" for 水管维修, is what ServiceDetailActivity is started with.
		assertEquals("5", started(list, ServiceDetailActivity.class).getStringExtra("serverId"));
	}

	@Test
	public void detailShowsServiceAndCollectsItOnce() throws Exception {
		System.setProperty(LocationClient.CITY_SETTING, "北京");
		MainActivity main = loginBuyer();
		waitForText(main, "空调清洗");
		tap(main.cacheFrag.getView(), "空调清洗");
		ServiceDetailActivity detail = next(main, ServiceDetailActivity.class);
		waitForText(detail, "挂机柜机拆洗消毒");
		String shown = texts(detail.getWindow().getDecorView());
		// The detail shows the name, both prices, 0% and a count of one comment.
		for (String fact : new String[] {"空调清洗", "¥150.00", "¥128.00", "0%", "1条评价"}) {
			assertTrue(fact, shown.contains(fact));
		}
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewPagerTopShow)).getAdapter().getCount());
		// The description goes into the WebView through loadDataWithBaseURL, so the shadow's last
		// such call carries the text.
		assertEquals("拆洗滤网、蒸发器消毒。",
				shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data);

		detail.findViewById(R.id.tvCollect).performClick();
		waitForToast("恭喜，收藏成功");
		// The second click gets the already-collected toast, so the service is collected only
		// once.
		detail.findViewById(R.id.tvCollect).performClick();
		waitForToast("您已经收藏过该商品，不用再次收藏");
	}

	/** Logged out, every action on a service's detail opens the log-in screen. */
	@Test
	public void detailActionsAskLoggedOutUserToLogIn() throws Exception {
		ServiceDetailActivity detail = open(ServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("serverId", "1"));
		waitForText(detail, "日常保洁（2小时）");
		// Each click must itself start LoginActivity, so every guard is checked and not just the
		// first.
		for (int id : new int[] {R.id.tvCollect, R.id.tvPayNow, R.id.tvConsult, R.id.linComments}) {
			detail.findViewById(id).performClick();
			started(detail, LoginActivity.class);
		}
	}

	/** A closed detail screen stops its picture carousel and leaves the app's list of screens. */
	@Test
	public void closedDetailStopsCarouselAndLeavesScreenList() throws Exception {
		ActivityController<ServiceDetailActivity> controller = Robolectric.buildActivity(ServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("serverId", "1")).setup();
		waitForText(controller.get(), "日常保洁（2小时）");
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewPagerTopShow);
		assertEquals(2, pager.getAdapter().getCount());
		controller.pause().stop().destroy();
		Thread.sleep(3500); // past the carousel's first step
		// Idling runs whatever is due on the main looper, so a carousel step still scheduled would
		// have moved the pager off 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		// activityList is private to BaseMainApp, so it is read by reflection.
		Field screens = BaseMainApp.class.getDeclaredField("activityList");
		screens.setAccessible(true);
		assertFalse(((List<?>) screens.get(BaseMainApp.getInstance())).contains(controller.get()));
	}

	/** Inside ClassifyActivity (the search list's class button) one class is open at a time, and back leaves. */
	@Test
	public void classTreeOpensOneClassAtATime() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_search).performClick();
		ServiceListActivity list = next(main, ServiceListActivity.class);
		list.findViewById(R.id.imgClassfy).performClick();
		ClassifyActivity classify = next(list, ClassifyActivity.class);
		waitForText(classify, "维修服务");
		View root = classify.getWindow().getDecorView();
		tap(root, "家政服务");
		waitForText(classify, "家电清洗");
		// Opening 维修服务 closes 家政服务, so 家电清洗 is gone; tapping the open class again closes it too.
		tap(root, "维修服务");
		waitForText(classify, "水电维修");
		assertNull(find(root, "家电清洗"));
		tap(root, "维修服务");
		assertNull(find(root, "水电维修"));
		classify.findViewById(R.id.title_left_back).performClick();
		assertTrue(classify.isFinishing());
	}

	/** Each sort toggle asks the server for another order; a price range drops the sort; an empty answer empties the list. */
	@Test
	public void sortsAndPriceFilterChangeWhatTheServerReturns() throws Exception {
		ServiceListActivity list = repairList();
		View price = list.findViewById(R.id.cBoxSortByPrice), sell = list.findViewById(R.id.cBoxSortBySell);
		// The price box's second click gives the exact reverse of its first, and the sales box
		// behaves the same, so each click flips the direction.
		price.performClick();
		waitForNames(list, "空调维修", "热水器维修", "水管维修");
		price.performClick();
		waitForNames(list, "水管维修", "热水器维修", "空调维修");
		sell.performClick();
		waitForNames(list, "水管维修", "空调维修", "热水器维修");
		sell.performClick();
		waitForNames(list, "热水器维修", "空调维修", "水管维修");

		filter(list, "100元以下");
		waitForNames(list, "水管维修", "热水器维修");
		// Nothing is priced in the 1000元以上 range, so the list empties.
		filter(list, "1000元以上");
		waitForNames(list);
	}

	private static void filter(ServiceListActivity list, String section) {
		list.findViewById(R.id.tvFilter).performClick();
		// The request the list sent is taken and replayed into PriceFilterActicity, and the
		// filter's result is handed back to the list as the framework would on return.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		PriceFilterActicity filter = open(PriceFilterActicity.class, request.intent);
		tap(filter.findViewById(R.id.lvPriceSection), section);
		assertTrue(filter.isFinishing());
		shadowOf(list).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	/** Pulling down past 60dp reloads page 0, pulling up loads the next page while there is one; shorter pulls do nothing. */
	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		ServiceListActivity list = repairList();
		// pageSize is private and changed by reflection; with 3 services and pages of 2, page 0
		// holds 2 rows and page 1 holds the third.
		Field pageSize = ServiceListActivity.class.getDeclaredField("pageSize");
		pageSize.setAccessible(true);
		pageSize.setInt(list, 2); // the seed holds fewer services than a page of 10
		PullToRefreshLayout layout = (PullToRefreshLayout) list.findViewById(R.id.listLayoutServiceList);

		// A pull of 40 stays under the threshold and starts nothing; 70 passes it and shows 正在刷新…
		// until page 0 comes back.
		pull(layout, 40);
		assertNull(find(layout, "正在刷新…"));
		pull(layout, 70);
		assertNotNull(find(layout, "正在刷新…"));
		waitForNames(list, "空调维修", "水管维修");
		assertNull(find(layout, "正在刷新…"));
		// A negative pull goes upward and loads page 1, which adds the third service.
		pull(layout, -70);
		assertNotNull(find(layout, "正在加载…"));
		waitForNames(list, "空调维修", "水管维修", "热水器维修");
		pull(layout, -70); // the last page: no more to load
		assertNull(find(layout, "正在加载…"));
	}
}
