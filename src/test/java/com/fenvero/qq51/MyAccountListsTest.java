/*
 * Robolectric tests of the buyer's account lists reached from the user tab: collections with edit
 * and delete, consultations, coupons, and points with their exchange. Each test opens a screen
 * through fromUserTab or next, waits for text or a toast that a server answer brings, and only
 * then reads labels or taps through. The expected rows and amounts are the ones the requests
 * return here. Points spent in one step therefore show up as a lower total on a screen opened
 * afterwards.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvero.qq51.main.ConsultOnlineActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;
import com.fenvero.qq51.main.usercent.MyCollectionsActivity;
import com.fenvero.qq51.main.usercent.MyConsultationActivity;
import com.fenvero.qq51.main.usercent.MyCouponActivity;
import com.fenvero.qq51.main.usercent.MyPointsActivity;
import com.fenvero.qq51.main.usercent.MyPointsExchangeActivity;
import com.fenvero.qq51.main.usercent.UserSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer's collections, consultations, coupons and points. */
public class MyAccountListsTest extends AppTest {

	@Test
	public void collectionsListEditAndDelete() throws Exception {
		loginBuyer();
		// Collecting a service first gives the collections list a row to edit and delete.
		ServiceDetailActivity detail = detail("3", "空调清洗");
		detail.findViewById(R.id.tvCollect).performClick();
		waitForToast("恭喜，收藏成功");

		MyCollectionsActivity colls = fromUserTab(R.id.member_user_collection, MyCollectionsActivity.class);
		waitForText(colls, "空调清洗");
		assertTrue(texts(colls.getWindow().getDecorView()).contains("¥150.00"));
		View edit = colls.findViewById(R.id.title_right_text_add);
		// The edit button puts the list into selection mode and changes its own text to 完成. Delete
		// with nothing selected only toasts.
		edit.performClick();
		assertEquals("完成", ((TextView) edit).getText().toString());
		colls.findViewById(R.id.tvDelete).performClick();
		assertEquals("请选择要删除的收藏", ShadowToast.getTextOfLatestToast());
		// Tapping the row selects it, so the next delete opens the confirmation dialog instead of
		// toasting.
		colls.findViewById(R.id.linCollect).performClick();
		colls.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.myCollsDelete_ensure).performClick();
		waitForToast("删除成功");
		waitUntil(() -> !texts(colls.getWindow().getDecorView()).contains("空调清洗"));
		// Once the last collection is gone, the edit button is hidden.
		assertEquals(View.GONE, edit.getVisibility());
	}

	/** A pull that the server refuses (the buyer has logged out meanwhile) still ends. */
	@Test
	public void collectionsPullEndsWhenRefused() throws Exception {
		MyCollectionsActivity colls = fromUserTab(R.id.member_user_collection, MyCollectionsActivity.class);
		// Logging out from the settings screen while the collections screen stays open makes the
		// next refresh come back refused.
		open(UserSettingActivity.class).findViewById(R.id.exit_account).performClick();
		View layout = colls.findViewById(R.id.MyCollectionList);
		pull(layout, 70);
		assertNotNull(find(layout, "正在刷新…"));
		waitForToast("用户不存在");
		// The refresh header goes away even after the refusal, so a failed pull does not leave the
		// list stuck refreshing.
		assertNull(find(layout, "正在刷新…"));
	}

	@Test
	public void consultationsListAndOpen() throws Exception {
		MyConsultationActivity consults = fromUserTab(R.id.member_user_consult, MyConsultationActivity.class);
		waitForText(consults, "日常保洁（2小时）");
		String shown = texts(consults.getWindow().getDecorView());
		for (String s : new String[] {"已回复", "¥120.00", "2024-03-09", "09:00:00"}) {
			assertTrue(s, shown.contains(s));
		}
		consults.findViewById(R.id.consultation_details).performClick();
		ConsultOnlineActivity thread = next(consults, ConsultOnlineActivity.class);
		waitForText(thread, "可以的，周末也能预约。");
	}

	@Test
	public void couponsUnusedAndUsed() throws Exception {
		MyCouponActivity coupons = fromUserTab(R.id.member_user_cash, MyCouponActivity.class);
		waitForText(coupons, "10元");
		String shown = texts(coupons.getWindow().getDecorView());
		assertEquals("5", ((TextView) coupons.findViewById(R.id.couponTotal)).getText().toString());
		for (String s : new String[] {"5元", "未使用", "已使用", "2024-03-01"}) {
			assertTrue(s, shown.contains(s));
		}
	}

	@Test
	public void pointsExchangedForCoupon() throws Exception {
		MyPointsActivity points = fromUserTab(R.id.member_user_integral, MyPointsActivity.class);
		waitForText(points, "500积分");
		assertEquals("500", total(points));
		tap(points.getWindow().getDecorView(), "积分兑换");
		MyPointsExchangeActivity exchange = next(points, MyPointsExchangeActivity.class);
		waitForText(exchange, "5元代金券(5元)");
		assertEquals("50", ((TextView) exchange.findViewById(R.id.tvNeedPoint)).getText().toString());
		exchange.findViewById(R.id.tvExchange).performClick();
		waitForToast("兑换成功");
		assertTrue(exchange.isFinishing());
		// The default item costs 50, so 500 becomes 450 on a points screen opened after the
		// exchange.
		Activity again = open(MyPointsActivity.class);
		waitForText(again, "50积分");
		assertEquals("450", total(again));
	}

	@Test
	public void exchangeRefusedWhenPointsTooFew() throws Exception {
		MyPointsActivity points = fromUserTab(R.id.member_user_integral, MyPointsActivity.class);
		waitForText(points, "500积分");
		tap(points.getWindow().getDecorView(), "积分兑换");
		MyPointsExchangeActivity exchange = next(points, MyPointsExchangeActivity.class);
		waitForText(exchange, "5元代金券(5元)");
		exchange.findViewById(R.id.tvCouponNames).performClick();
		// The third coupon in the dialog needs 600 points, more than the 500 held. The exchange
		// therefore toasts 积分不足 and the screen stays open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("600", ((TextView) exchange.findViewById(R.id.tvNeedPoint)).getText().toString());
		exchange.findViewById(R.id.tvExchange).performClick();
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(exchange.isFinishing());
	}

	private static String total(Activity points) {
		return ((TextView) points.findViewById(R.id.points_total_number)).getText().toString();
	}
}
