/*
 * Robolectric tests of the need form on the main screen's need tab and of the buyer's own needs:
 * listing by state, taking one off the shelf, detail, edit, and behaviour after recreation. The
 * form's choice fields fill from lists the server sends. needTab and pickPlace therefore keep
 * tapping until a tap shows no toast, and treat any toast as a sign that the list has not come
 * yet. pick and type drive one field at a time. refused checks which message commit gives at each
 * stage, which pins the order in which the form checks its fields.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.frag.HomeFrag;
import com.fenvero.qq51.main.frag.NeedFrag;
import com.fenvero.qq51.main.usercent.MyNeedDetailActivity;
import com.fenvero.qq51.main.usercent.MyNeedEditActivity;
import com.fenvero.qq51.main.usercent.MyNeedManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Posting a need from the need tab, and the buyer's needs: states, shelf, detail, edit. */
public class NeedTest extends AppTest {

	/** Taps the field and picks the dialog's item. */
	private static void pick(View root, int field, int item) {
		// The tap's dialog is read as the latest AlertDialog, so the tap and the pick must follow
		// each other with no other dialog opened between.
		root.findViewById(field).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void type(View root, int field, String text) {
		((TextView) root.findViewById(field)).setText(text);
	}

	/** The need tab's form, once its country and class lists have come. */
	private static View needTab(MainActivity main) throws Exception {
		final View form = tab(main, R.id.tab_need);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Resets before each try so that a toast from an earlier poll does not count
				// against this one. The try succeeds only if both taps open without a toast.
				ShadowToast.reset();
				form.findViewById(R.id.tvCountry).performClick();
				form.findViewById(R.id.tvServiceParentType).performClick();
				return ShadowToast.shownToastCount() == 0;
			}
		});
		return form;
	}

	/** Picks country and city, waiting for the city list the country brings. */
	private static void pickPlace(final View form, int city) throws Exception {
		// The city list depends on the country, so it is polled for only after a country is
		// picked.
		pick(form, R.id.tvCountry, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowToast.reset();
				form.findViewById(R.id.tvCity).performClick();
				return ShadowToast.shownToastCount() == 0;
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(city);
	}

	@Test
	public void postsNeedFromNeedTab() throws Exception {
		MainActivity main = loginBuyer();
		View form = needTab(main);
		assertTrue(main.cacheFrag instanceof NeedFrag);
		type(form, R.id.etServiceName, "搬家帮手");
		pick(form, R.id.tvPriceType, 0);
		type(form, R.id.etPrice, "200");
		// City index 1 gives 上海 and, at the next pick, service type index 1 gives 家电清洗 in the
		// lists returned here.
		pickPlace(form, 1);
		pick(form, R.id.tvServiceParentType, 0);
		pick(form, R.id.tvServiceType, 1);
		assertEquals("上海", ((TextView) form.findViewById(R.id.tvCity)).getText().toString());
		assertEquals("家电清洗", ((TextView) form.findViewById(R.id.tvServiceType)).getText().toString());
		type(form, R.id.etShortDesc, "两居室搬家");
		type(form, R.id.etDescription, "周日上午，需两人搬运家具。");
		form.findViewById(R.id.tvCommmit).performClick();
		waitForToast("发布成功");
		// A successful post switches the main screen back to the home tab.
		assertTrue(main.cacheFrag instanceof HomeFrag);
		// the need tab starts a fresh form next time
		assertEquals("", ((TextView) tab(main, R.id.tab_need).findViewById(R.id.etServiceName)).getText().toString());
	}

	/** Taps commit and checks the form's refusal. */
	private static void refused(View form, String toast) {
		// Resets first so the assertion reads this commit's toast and not one left over.
		ShadowToast.reset();
		form.findViewById(R.id.tvCommmit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void needFormRefusesEachEmptyField() throws Exception {
		MainActivity main = loginBuyer();
		View form = needTab(main);
		refused(form, "请填写服务名称");
		type(form, R.id.etServiceName, "搬家帮手");
		refused(form, "请选择价格类型");
		pick(form, R.id.tvPriceType, 0);
		refused(form, "请填写价格");
		// Price type 2 asks for a unit price, a unit time and a need time. The price message
		// repeats until all three are filled.
		pick(form, R.id.tvPriceType, 2);
		type(form, R.id.etUnitPrice, "50");
		type(form, R.id.etUnitTime, "1");
		refused(form, "请填写价格");
		type(form, R.id.etNeedTime, "3");
		refused(form, "请选择国家和城市");
		// A country alone is not enough. The message moves on only once a city is picked too.
		pick(form, R.id.tvCountry, 0);
		refused(form, "请选择国家和城市");
		pickPlace(form, 0);
		refused(form, "请选择服务类型");
		// Likewise the parent class needs a child type, and the short description needs the full
		// one, before each message moves on.
		pick(form, R.id.tvServiceParentType, 1);
		refused(form, "请选择服务类型");
		pick(form, R.id.tvServiceType, 0);
		refused(form, "请填写需求简介和详细描述");
		type(form, R.id.etShortDesc, "两居室搬家");
		refused(form, "请填写需求简介和详细描述");
		type(form, R.id.etDescription, "周日上午。");
		// Commit now passes every check. The success toast comes with the server answer, so it is
		// awaited.
		ShadowToast.reset();
		form.findViewById(R.id.tvCommmit).performClick();
		waitForToast("发布成功");
	}

	@Test
	public void myNeedsByStateShelfDetailAndEdit() throws Exception {
		final MyNeedManagerActivity needs = myNeeds();
		assertTrue(texts(needs.getWindow().getDecorView()).contains("热水器安装"));
		// The complete page shows 热水器安装 but not the waiting 周末家庭保洁.
		needs.findViewById(R.id.rBtnComplete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(list(needs));
				return shown.contains("热水器安装") && !shown.contains("周末家庭保洁");
			}
		});
		needs.findViewById(R.id.rBtnAll).performClick();
		waitForText(needs, "已上架");
		// the newest, waiting for a taker, is first and can go off the shelf
		ListView all = list(needs);
		// The first row's ops button takes the need off the shelf. Its label turning to 已下架 shows
		// the list has reloaded.
		all.getChildAt(0).findViewById(R.id.tvOps).performClick();
		waitForToast("修改成功");
		waitForText(needs, "已下架");
		shadowOf(all).performItemClick(0);
		MyNeedDetailActivity detail = next(needs, MyNeedDetailActivity.class);
		waitForText(detail, "周六上午，三居室全屋保洁。");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.contains("待接单") && shown.contains("日常保洁") && shown.contains("¥ 150") && shown.contains("张三"));
		detail.findViewById(R.id.tvEdit).performClick();
		MyNeedEditActivity edit = next(detail, MyNeedEditActivity.class);
		View form = edit.findViewById(R.id.frameLayout);
		assertEquals("周末家庭保洁", ((TextView) form.findViewById(R.id.etServiceName)).getText().toString());
		// On edit the price type cannot change, while the other fields come prefilled. Commit
		// saves with 修改成功 and closes the screen.
		assertFalse(form.findViewById(R.id.tvPriceType).isEnabled());
		type(form, R.id.etDescription, "周日上午，三居室全屋保洁。");
		ShadowToast.reset();
		form.findViewById(R.id.tvCommmit).performClick();
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
	}

	@Test
	public void myNeedsTabRevisitedAfterTheOthersShowsItsRows() throws Exception {
		final MyNeedManagerActivity needs = myNeeds();
		// Visits each state page in turn and idles the main looper after each, so a page's load
		// finishes before the next tap. The 全部 page must still show its rows when revisited.
		for (int state : new int[] {R.id.rBtnToAccept, R.id.rBtnAccepted, R.id.rBtnComplete, R.id.rBtnAll}) {
			needs.findViewById(state).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list(needs)).contains("周末家庭保洁");
			}
		});
	}

	/** Recreated (as on rotation), the main screen shows one need form, still the one that posts. */
	@Test
	public void needTabRecreatedShowsOneFormThatPosts() throws Exception {
		loginBuyer();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Shows the user tab before the need tab, so recreation restores a screen where more than
		// one tab fragment has been added.
		tab(controller.get(), R.id.tab_user);
		needTab(controller.get());
		MainActivity main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.home_frame_content);
		int shown = 0;
		// Counts the visible children of the tab container. More than one would mean the recreated
		// screen stacked a second tab over the first.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertTrue(main.cacheFrag instanceof NeedFrag);
		// The first validation message shows that the restored form still handles commit.
		refused(main.cacheFrag.getView(), "请填写服务名称");
	}

	/** Recreated, my needs list by state and the edit screen shows one form that saves; left before its lists come, it ends quietly. */
	@Test
	public void myNeedsAndEditRecreatedOrLeftEarly() throws Exception {
		MyNeedManagerActivity first = myNeeds();
		ActivityController<MyNeedManagerActivity> controller = Robolectric.buildActivity(MyNeedManagerActivity.class).setup();
		// Chooses the complete page and then recreates. The restored page at pager index 3 must
		// load with the same filter.
		controller.get().findViewById(R.id.rBtnComplete).performClick();
		final View complete = controller.recreate().get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPagerNeed + ":3").getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(complete);
				return shown.contains("热水器安装") && !shown.contains("周末家庭保洁");
			}
		});
		shadowOf(list(first)).performItemClick(0);
		MyNeedDetailActivity detail = next(first, MyNeedDetailActivity.class);
		waitForText(detail, "周末家庭保洁");
		detail.findViewById(R.id.tvEdit).performClick();
		Intent edit = started(detail, MyNeedEditActivity.class);
		// Runs an edit screen through its whole lifecycle without idling, so it is destroyed
		// before its lists come back. The test goes on only if nothing throws.
		Robolectric.buildActivity(MyNeedEditActivity.class, edit).create().start().resume().pause().stop().destroy();
		repliesLand();
		// A second, recreated edit screen must hold a single form in frameLayout, prefilled with
		// the need's name, that still saves.
		MyNeedEditActivity editing = Robolectric.buildActivity(MyNeedEditActivity.class, edit).setup().recreate().get();
		ViewGroup forms = (ViewGroup) editing.findViewById(R.id.frameLayout);
		assertEquals(1, forms.getChildCount());
		assertEquals("周末家庭保洁", ((TextView) forms.findViewById(R.id.etServiceName)).getText().toString());
		ShadowToast.reset();
		forms.findViewById(R.id.tvCommmit).performClick();
		waitForToast("修改成功");
	}

	/** The buyer's needs screen, opened from the user tab, once its rows show. */
	private static MyNeedManagerActivity myNeeds() throws Exception {
		MainActivity main = loginBuyer();
		tab(main, R.id.tab_user).findViewById(R.id.member_order_manage).performClick();
		MyNeedManagerActivity needs = next(main, MyNeedManagerActivity.class);
		waitForText(needs, "周末家庭保洁");
		return needs;
	}

	/** The list on the page the manager shows. */
	private static ListView list(MyNeedManagerActivity needs) {
		// shownPage gives the pager's current page view. The list is looked up inside it so that
		// rows of other pages are never read.
		return (ListView) shownPage((ViewPager) needs.findViewById(R.id.vPagerNeed)).findViewById(R.id.lvMyNeed);
	}
}
