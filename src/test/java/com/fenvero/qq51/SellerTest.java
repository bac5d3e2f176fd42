/*
 * Covers the seller side reached from MainActivity's business tab: logging in through
 * BusinessLoginActivity and the figures the tab shows afterwards. It also covers
 * OrderManageActivity's per-state pages with OrderDetailActivity, and the consultation list,
 * detail and reply screens. loginScreen and submit drive the log-in form, and loginSeller waits
 * for the form to close and hands back the tab's view for the test to go on from. The logged-in
 * state is read straight from BaseMainApp's isMerLogin and cid.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.businesscent.BusinessLoginActivity;
import com.fenvero.qq51.main.businesscent.OrderDetailActivity;
import com.fenvero.qq51.main.businesscent.OrderManageActivity;
import com.fenvero.qq51.main.businesscent.SellerConsulationActivity;
import com.fenvero.qq51.main.businesscent.SellerConsultDetailActivity;
import com.fenvero.qq51.main.businesscent.SellerConsultReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The business tab, the seller's log-in, orders and consultations. */
public class SellerTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The log-in screen the business tab opens while no seller is logged in. */
	private static BusinessLoginActivity loginScreen(MainActivity main) {
		tab(main, R.id.tab_business).findViewById(R.id.seller_order_manager).performClick();
		return next(main, BusinessLoginActivity.class);
	}

	private static void submit(BusinessLoginActivity login, String account, String pwd) {
		((TextView) login.findViewById(R.id.login_account)).setText(account);
		((TextView) login.findViewById(R.id.login_pwd)).setText(pwd);
		// Clearing earlier toasts means getTextOfLatestToast and the toast waits see only this
		// attempt's answer, never one left by the previous submit.
		ShadowToast.reset();
		login.findViewById(R.id.tvLogin).performClick();
	}

	/** Logs the seller in from the business tab; returns the tab's view. */
	private static View loginSeller(MainActivity main) throws Exception {
		final BusinessLoginActivity login = loginScreen(main);
		submit(login, "seller", "123456");
		// The log-in screen finishes only when the log-in succeeds, so once this wait ends the
		// server's answer has been taken in.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return main.cacheFrag.getView();
	}

	@Test
	public void businessTabLogsSellerIn() throws Exception {
		// Built with a controller rather than open, so the test can pause and resume it below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View seller = loginSeller(main);
		// Right after log-in the tab still shows 0 orders; its figures, company name and
		// verification appear only after the pause and resume.
		assertEquals("0", text(seller, R.id.seller_order_num));
		assertTrue(BaseMainApp.getInstance().isMerLogin);
		// Log-in stores the seller flag and the seller's cid, which is "2" for this account.
		assertEquals("2", BaseMainApp.getInstance().cid);
		controller.pause().resume();   // back from the log-in screen
		waitForText(main, "安心家政服务公司");
		assertEquals("已认证", text(seller, R.id.seller_is_verify));
		assertEquals("4", text(seller, R.id.seller_order_num));
		assertEquals("1", text(seller, R.id.seller_consultation_num));
		// Now that the seller is logged in, seller_order opens the order list instead of the
		// log-in screen.
		seller.findViewById(R.id.seller_order).performClick();
		next(main, OrderManageActivity.class);
	}

	@Test
	public void sellerLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		MainActivity main = open(MainActivity.class);
		BusinessLoginActivity login = loginScreen(main);
		// Empty fields are refused at once, so their toasts are read without waiting; a wrong
		// password or a buyer's account is refused only after the server answers.
		submit(login, "", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		submit(login, "seller", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit(login, "seller", "654321");
		waitForToast("密码有误");
		submit(login, "buyer", "123456");   // a buyer's account is no seller's
		waitForToast("用户名不存在");
		assertFalse(BaseMainApp.getInstance().isMerLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void sellerOrdersByStateAndDetail() throws Exception {
		MainActivity main = open(MainActivity.class);
		loginSeller(main).findViewById(R.id.seller_order_manager).performClick();
		OrderManageActivity orders = next(main, OrderManageActivity.class);
		waitForText(orders, "QQ2024031300004");
		// The accepted radio button turns the pager to that state's page, whose list loads by
		// itself, hence the wait on the page actually shown.
		orders.findViewById(R.id.rBtnOrderAccepted).performClick();
		final ViewPager pager = (ViewPager) orders.findViewById(R.id.order_viewpager);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(shownPage(pager)).contains("QQ2024031000001");
			}
		});
		ListView list = (ListView) shownPage(pager).findViewById(R.id.business_manage_listview);
		// Exactly one order is in the accepted state.
		assertEquals(1, list.getCount());
		assertTrue(texts(list).contains("已接单"));
		shadowOf(list).performItemClick(0);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitForText(detail, "QQ2024031000001");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown.contains("已接单") && shown.contains("张三") && shown.contains("13800000001") && shown.contains("空调清洗")
				&& shown.contains("共1件商品") && shown.contains("128.00"));
	}

	/** Recreated (as on rotation), the seller's consultations and orders still work; the business tab left before its reply ends quietly. */
	@Test
	public void sellerScreensRecreatedOrLeftEarly() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View seller = loginSeller(main);
		seller.findViewById(R.id.seller_consultation_manager).performClick();
		// The intent MainActivity started is replayed into a new controller and recreated as on
		// rotation, and the test goes on with the new instance.
		SellerConsulationActivity consults = Robolectric.buildActivity(SellerConsulationActivity.class,
				started(main, SellerConsulationActivity.class)).setup().recreate().get();
		waitForText(consults, "日常保洁（2小时）");
		((ListView) consults.findViewById(R.id.consult_list)).getChildAt(0).findViewById(R.id.check_reply).performClick();
		started(consults, SellerConsultDetailActivity.class);
		seller.findViewById(R.id.seller_order_manager).performClick();
		ActivityController<OrderManageActivity> manage = Robolectric.buildActivity(OrderManageActivity.class,
				started(main, OrderManageActivity.class)).setup();
		manage.get().findViewById(R.id.rBtnOrderAccepted).performClick();
		// After recreate, the page is looked up by FragmentPagerAdapter's tag, "android:switcher:"
		// plus the pager id and item 2, which is the page holding the accepted order, so the view
		// belongs to the new instance.
		final View accepted = manage.recreate().get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":2").getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(accepted).contains("QQ2024031000001");
			}
		});
		assertEquals(1, ((ListView) accepted.findViewById(R.id.business_manage_listview)).getCount());
		controller.pause().resume().pause().stop().destroy();   // back on the tab, then left before its member reply
		// A SellerConsulationActivity started without extras is run through its whole life at
		// once, so it is destroyed while its request may still be pending.
		Robolectric.buildActivity(SellerConsulationActivity.class).create().start().resume().pause().stop().destroy();
		repliesLand();
	}

	@Test
	public void sellerReadsAndRepliesConsultation() throws Exception {
		MainActivity main = open(MainActivity.class);
		loginSeller(main).findViewById(R.id.seller_consultation_manager).performClick();
		SellerConsulationActivity consults = next(main, SellerConsulationActivity.class);
		waitForText(consults, "日常保洁（2小时）");
		String shown = texts(consults.getWindow().getDecorView());
		// Each row shows the buyer as 小买 and buyer, with the 咨询1次 and 回复1次 counts.
		assertTrue(shown.contains("小买") && shown.contains("buyer") && shown.contains("咨询1次") && shown.contains("回复1次"));
		ListView list = (ListView) consults.findViewById(R.id.consult_list);
		list.getChildAt(0).findViewById(R.id.check_reply).performClick();
		SellerConsultDetailActivity detail = next(consults, SellerConsultDetailActivity.class);
		waitForText(detail, "周末可以上门吗？");
		assertTrue(texts(detail.getWindow().getDecorView()).contains("可以的，周末也能预约。"));
		detail.findViewById(R.id.consult_detail_reply).performClick();
		SellerConsultReplyActivity reply = next(detail, SellerConsultReplyActivity.class);
		// An empty reply is refused as soon as the click returns.
		reply.findViewById(R.id.reply_confirm_reply).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((TextView) reply.findViewById(R.id.repley_entry)).setText("好的，周六上午九点到。");
		reply.findViewById(R.id.reply_confirm_reply).performClick();
		waitForToast("回复成功");
		assertTrue(reply.isFinishing());
		// The result carries null data, yet the new reply shows afterwards, so the detail does not
		// take the reply from the result intent.
		shadowOf(detail).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
		waitForText(detail, "好的，周六上午九点到。");
	}
}
