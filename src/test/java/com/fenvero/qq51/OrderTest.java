/*
 * Drives a logged-in buyer from service 1's detail through OrderConfigActivity to PayActivity,
 * checking what each screen shows, refuses or passes on. Each test starts from orderScreen and
 * sets a closing date with pickDate. It may then toggle the first coupon with tapCoupon before
 * calling submit, which is refused while no date is chosen. ModifyBuyerActivity's result is fed
 * back to the order screen by hand. PayTask.answerForTest picks the status each payment made from
 * PayActivity gets.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.ModifyBuyerActivity;
import com.fenvero.qq51.main.OrderConfigActivity;
import com.fenvero.qq51.main.PayActivity;
import com.fenvero.qq51.main.PayResultActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** Ordering service 1 (100.00 a time) from its detail, then paying through the Alipay stand-in. */
@Config(qualifiers = "h1000dp") // tall enough that the coupon rows are laid out
public class OrderTest extends AppTest {

	/**
	 * Runs after every test, so an answer such as the "9000" that
	 * payStatusesAsPayActivityReadsThem ends on never carries into another test.
	 */
	@After
	public void unpaid() {
		PayTask.answerForTest("6001");
	}

	/** The logged-in buyer's order screen for service 1, reached by "pay now" on its detail. */
	private static OrderConfigActivity orderScreen() throws Exception {
		loginBuyer();
		ServiceDetailActivity detail = detail("1", "日常保洁（2小时）");
		detail.findViewById(R.id.tvPayNow).performClick();
		OrderConfigActivity order = next(detail, OrderConfigActivity.class);
		// tapCoupon clicks the first laid-out coupon row, which exists only once the coupons have
		// loaded, so the screen is handed back only after their text shows.
		waitForText(order, "5元代金券");
		return order;
	}

	/** Picks the closing date the given number of days after the one the picker opens on (the screen's today); returns it as y-m-d. */
	private static String pickDate(OrderConfigActivity order, int days) throws Exception {
		order.findViewById(R.id.linClosingTime).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.set(dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth());
		// Calendar.add carries into the next month or year, so 3 days after the 30th of a 31-day
		// month is the 2nd; negative counts go back, as the refusal test needs.
		day.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Returning only once the dialog has closed lets callers read tvClosingTime or the toast
		// after the screen has handled the date.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Calendar months count from 0 and nothing is zero-padded, so month 2, day 5 comes out as
		// year-3-5.
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	private static void tapCoupon(OrderConfigActivity order) {
		((ListView) order.findViewById(R.id.lvCashCoupon)).getChildAt(0).performClick();
	}

	/** Submits the order and opens the payment screen it leads to. */
	private static PayActivity submit(final OrderConfigActivity order) throws Exception {
		order.findViewById(R.id.tvSubmit).performClick();
		// The order screen finishes once the order is accepted, so after this wait the success
		// toast and the started PayActivity can be read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		return next(order, PayActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersWithBuyerDateAndCoupon() throws Exception {
		OrderConfigActivity order = orderScreen();
		String shown = texts(order.getWindow().getDecorView());
		// The message argument prints the whole screen text on failure; before any edit the screen
		// shows the logged-in buyer, quantity 1 and 100.00.
		assertTrue(shown, shown.contains("张三") && shown.contains("13800000001") && shown.contains("×1")
				&& shown.contains("共1件") && shown.contains("¥ 100.00"));

		order.findViewById(R.id.linBuyer).performClick();
		ModifyBuyerActivity buyer = next(order, ModifyBuyerActivity.class);
		((TextView) buyer.findViewById(R.id.etName)).setText("李雷");
		((TextView) buyer.findViewById(R.id.etMobile)).setText("13911112222");
		((TextView) buyer.findViewById(R.id.etEmail)).setText("lilei@example.com");
		buyer.findViewById(R.id.tvSave).performClick();
		assertTrue(buyer.isFinishing());
		// Robolectric delivers no result on its own; this passes ModifyBuyerActivity's result code
		// and intent to the order screen as returning to it would.
		shadowOf(order).receiveResult(buyer.getIntent(), shadowOf(buyer).getResultCode(), shadowOf(buyer).getResultIntent());
		assertEquals("李雷", text(order, R.id.tvName));
		assertEquals("13911112222", text(order, R.id.tvMobile));
		assertEquals("lilei@example.com", text(order, R.id.tvEmail));

		assertEquals(pickDate(order, 3), text(order, R.id.tvClosingTime));
		tapCoupon(order);
		PayActivity pay = submit(order);
		// The 5 yuan coupon comes off what the server charges.
		assertEquals("¥ 95.00", text(pay, R.id.tvMoney));
		assertTrue(text(pay, R.id.tvOrderCode).startsWith("QQ"));
	}

	@Test
	public void payFailsWhenAlipayAnswersUnpaid() throws Exception {
		OrderConfigActivity order = orderScreen();
		pickDate(order, 0);
		PayActivity pay = submit(order);
		// With the "6001" answer that the After hook restores, paying shows 支付失败 and starts no
		// screen.
		pay.findViewById(R.id.tvPayNow).performClick();
		waitForToast("支付失败");
		assertNull(shadowOf(pay).getNextStartedActivity());

		PayResultActivity result = open(PayResultActivity.class);
		assertTrue(texts(result.getWindow().getDecorView()).contains("订单支付"));
	}

	@Test
	public void payStatusesAsPayActivityReadsThem() throws Exception {
		OrderConfigActivity order = orderScreen();
		pickDate(order, 1);
		PayActivity pay = submit(order);
		TextView payNow = (TextView) pay.findViewById(R.id.tvPayNow);

		PayTask.answerForTest("8000");
		payNow.performClick();
		waitForToast("支付结果确认中");
		assertNull(shadowOf(pay).getNextStartedActivity());
		PayTask.answerForTest("4000");
		payNow.performClick();
		waitForToast("支付失败");
		PayTask.answerForTest("9000");
		payNow.performClick();
		waitForToast("支付成功");
		// getNextStartedActivity removes what it returns, so MainActivity coming next after the
		// "8000" check also shows that the "4000" answer started nothing.
		assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderRefusedWithoutDateAndCouponCanBeDropped() throws Exception {
		OrderConfigActivity order = orderScreen();
		order.findViewById(R.id.tvSubmit).performClick();
		// With no date chosen, the refusal toast is there as soon as the click returns.
		assertEquals("请先选择服务完成日期", ShadowToast.getTextOfLatestToast());
		pickDate(order, -1);
		// A date before the picker's own day is refused and tvClosingTime stays empty, so the next
		// submit is still refused.
		assertEquals("不能选择今天之前的日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(order, R.id.tvClosingTime));
		order.findViewById(R.id.tvSubmit).performClick();
		assertEquals("请先选择服务完成日期", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());

		pickDate(order, 0);
		tapCoupon(order);
		// The second tap takes the coupon off again, so the payment screen shows 100.00 rather
		// than 95.00.
		tapCoupon(order);
		assertEquals("¥ 100.00", text(submit(order), R.id.tvMoney));
	}

	@Test
	public void buyerDetailsRefusedWhenEmptyOrMalformed() throws Exception {
		OrderConfigActivity order = orderScreen();
		order.findViewById(R.id.linBuyer).performClick();
		ModifyBuyerActivity buyer = next(order, ModifyBuyerActivity.class);
		// Each row holds name, mobile, email and the expected toast, with one field wrong per row:
		// a blank name or email counts as empty, a 7-digit mobile or an email without @ as
		// malformed.
		String[][] cases = {
				{"  ", "13911112222", "lilei@example.com", "请输入姓名"},
				{"李雷", "", "lilei@example.com", "请输入手机号码"},
				{"李雷", "1391111", "lilei@example.com", "手机号码格式不正确"},
				{"李雷", "13911112222", " ", "请输入邮箱"},
				{"李雷", "13911112222", "lilei.example.com", "邮箱格式不正确"}};
		for (String[] c : cases) {
			((TextView) buyer.findViewById(R.id.etName)).setText(c[0]);
			((TextView) buyer.findViewById(R.id.etMobile)).setText(c[1]);
			((TextView) buyer.findViewById(R.id.etEmail)).setText(c[2]);
			buyer.findViewById(R.id.tvSave).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(buyer.isFinishing());
		}
	}
}
