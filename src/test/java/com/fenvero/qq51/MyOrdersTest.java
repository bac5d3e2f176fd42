/*
 * Robolectric tests of the buyer's orders: the tabbed order list, the single-state lists, order
 * detail with cancel and pay, and writing then reading a comment. Tests that need a fresh to-pay
 * order send one straight to the order endpoint with placeOrder and take its code from the answer.
 * They then wait until that code shows on a list before tapping. The tabbed list is a ViewPager
 * whose pages are found by FragmentPagerAdapter's fragment tag, so page(orders, i) reads only page
 * i's text. The tall-screen qualifier lets ListViews lay out more rows as child views, which the
 * text searches and getChildAt lookups depend on.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.main.PayActivity;
import com.fenvero.qq51.main.usercent.CancelOrderActivity;
import com.fenvero.qq51.main.usercent.CommentDetailActivity;
import com.fenvero.qq51.main.usercent.CommodityToCommentActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.OrderCommentActivity;
import com.fenvero.qq51.main.usercent.OrderDetailActivity;
import com.fenvero.qq51.main.usercent.ToAcceptOrderListActivity;
import com.fenvero.qq51.main.usercent.ToCommentOrderListActivity;
import com.fenvero.qq51.main.usercent.ToPayOrderListActivity;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The buyer's orders by state, their detail and actions, and comments on them. */
@Config(qualifiers = "h1200dp")
public class MyOrdersTest extends AppTest {

	@Test
	public void myOrdersListByStateAndGoToPay() throws Exception {
		String code = placeOrder("1");
		MyOrderListActivity orders = fromUserTab(R.id.member_my_order, MyOrderListActivity.class);
		// Page 0 lists orders of every state. Waiting for the new code makes sure the list has
		// reloaded after placeOrder.
		waitUntil(() -> page(orders, 0).contains(code));
		String all = page(orders, 0);
		for (String shown : new String[] {"待付款", "待接单", "确认完成", "去评价", "已评价", "查看评价"}) {
			assertTrue(shown, all.contains(shown));
		}
		// The to-pay page holds only orders awaiting payment: the new 深度保洁 order, but not 空调清洗.
		orders.findViewById(R.id.rBtnToPayList).performClick();
		waitUntil(() -> page(orders, 1).contains("去支付"));
		assertTrue(page(orders, 1).contains("深度保洁"));
		assertFalse(page(orders, 1).contains("空调清洗"));
		tap(view(orders, 1), "去支付");
		PayActivity pay = next(orders, PayActivity.class);
		assertTrue(texts(pay.getWindow().getDecorView()).contains(code));
		// 260.00 less the buyer's 5 yuan coupon, what getAliPay charges
		assertEquals("¥ 255.00", ((TextView) pay.findViewById(R.id.tvMoney)).getText().toString());
		// Page 2 holds orders waiting for a comment, so reviewed ones that offer 查看评价 are left
		// out.
		orders.findViewById(R.id.rBtnCommentList).performClick();
		waitUntil(() -> page(orders, 2).contains("去评价"));
		assertTrue(page(orders, 2).contains("水管维修"));
		assertFalse(page(orders, 2).contains("查看评价"));
	}

	@Test
	public void cancelledToPayOrderMovesToCancelledList() throws Exception {
		// An empty couponsIds places the order with no coupon.
		String code = placeOrder("");
		ToPayOrderListActivity toPay = fromUserTab(R.id.user_center_btn_payment_order, ToPayOrderListActivity.class);
		waitForText(toPay, code);
		tap(toPay.getWindow().getDecorView(), "取消订单");
		waitForToast("修改成功");
		// After the cancel succeeds, the order leaves the to-pay list and shows on the cancelled
		// list marked 已取消.
		waitUntil(() -> !texts(toPay.getWindow().getDecorView()).contains(code));
		Activity cancelled = open(CancelOrderActivity.class);
		waitForText(cancelled, code);
		assertTrue(texts(cancelled.getWindow().getDecorView()).contains("已取消"));
	}

	@Test
	public void confirmedOrderWaitsForComment() throws Exception {
		MyOrderListActivity orders = fromUserTab(R.id.member_my_order, MyOrderListActivity.class);
		waitUntil(() -> page(orders, 0).contains("确认完成"));
		// Confirming completion takes the order out of 待确认 and onto the to-comment list.
		tap(view(orders, 0), "确认完成");
		waitForToast("修改成功");
		waitUntil(() -> !page(orders, 0).contains("待确认"));
		Activity toComment = open(ToCommentOrderListActivity.class);
		waitForText(toComment, "水管维修");
		assertTrue(texts(toComment.getWindow().getDecorView()).contains("日常保洁（2小时）"));
		// the user centre counts it under 待评价, with one order left under 待接单
		View centre = tab(loginBuyer(), R.id.tab_user);
		// The user tab's counts load asynchronously, so the test waits on the 待评价 count before
		// reading the 待接单 one.
		waitUntil(() -> "2".equals(((TextView) centre.findViewById(R.id.user_center_be_evaluated)).getText().toString()));
		assertEquals("1", ((TextView) centre.findViewById(R.id.user_center_to_accepted)).getText().toString());
	}

	@Test
	public void orderDetailShowsTheOrderAndCancelsIt() throws Exception {
		String code = placeOrder("");
		MyOrderListActivity orders = fromUserTab(R.id.member_my_order, MyOrderListActivity.class);
		waitUntil(() -> page(orders, 0).contains(code));
		ListView list = (ListView) view(orders, 0).findViewById(R.id.lvMyOrder);
		// The new order is expected as the first row, so clicking position 0 opens its detail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitForText(detail, code);
		String shown = texts(detail.getWindow().getDecorView());
		for (String s : new String[] {"待付款", "深度保洁", "张三", "13800000001", "北京市北京市朝阳区建国路1号", "¥260.00", "共1件服务", "去支付"}) {
			assertTrue(s, shown.contains(s));
		}
		// Cancelling from the detail screen finishes that screen, and the order then shows on the
		// cancelled list.
		tap(detail.getWindow().getDecorView(), "取消订单");
		waitForToast("修改成功");
		assertTrue(detail.isFinishing());
		Activity cancelled = open(CancelOrderActivity.class);
		waitForText(cancelled, code);
	}

	@Test
	public void commentOnOrderAndReadItBack() throws Exception {
		OrderCommentActivity comments = fromUserTab(R.id.member_order_comment, OrderCommentActivity.class);
		waitForText(comments, "去评价");
		tap(comments.getWindow().getDecorView(), "去评价");
		CommodityToCommentActivity write = next(comments, CommodityToCommentActivity.class);
		assertTrue(texts(write.getWindow().getDecorView()).contains("水管维修"));
		// Chooses the middle rating, which the read-back screen shows as 中评.
		write.findViewById(R.id.rBtnNatureComment).performClick();
		((EditText) write.findViewById(R.id.etContent)).setText("师傅准时，修得不错");
		write.findViewById(R.id.tvSubmit).performClick();
		waitForToast("评论提交成功");
		assertTrue(write.isFinishing());
		OrderCommentActivity again = open(OrderCommentActivity.class);
		ListView list = (ListView) again.findViewById(R.id.lvMyOrder);
		// Waits for more than one row and no 去评价 left, so the commented order has reloaded as
		// reviewed before the second row's first button opens the comment.
		waitUntil(() -> list.getChildCount() > 1 && !texts(list).contains("去评价"));
		list.getChildAt(1).findViewById(R.id.my_order_tvOp1).performClick();
		CommentDetailActivity read = next(again, CommentDetailActivity.class);
		waitForText(read, "师傅准时，修得不错");
		assertEquals("中评", ((TextView) read.findViewById(R.id.tvCommentType)).getText().toString());
	}

	@Test
	public void blankCommentsAreRefused() throws Exception {
		OrderCommentActivity comments = fromUserTab(R.id.member_order_comment, OrderCommentActivity.class);
		waitForText(comments, "去评价");
		tap(comments.getWindow().getDecorView(), "去评价");
		CommodityToCommentActivity write = next(comments, CommodityToCommentActivity.class);
		// An empty comment is refused at once with one toast. Whitespace alone is refused with
		// another toast, which comes later and is awaited, and the screen stays open.
		write.findViewById(R.id.tvSubmit).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.etContent)).setText("   ");
		write.findViewById(R.id.tvSubmit).performClick();
		waitForToast("亲！请说点什么吧");
		assertFalse(write.isFinishing());
	}

	/** Recreated (as on rotation), each order list shows one list whose rows still open their screens. */
	@Test
	public void orderListsRecreatedShowOneWorkingList() throws Exception {
		loginBuyer();
		// setup then recreate acts like a configuration change. Afterwards fragLayout must hold a
		// single fragment view, and its rows must still start their screens.
		Activity toAccept = Robolectric.buildActivity(ToAcceptOrderListActivity.class).setup().recreate().get();
		waitForText(toAccept, "QQ2024031000001");
		assertEquals(1, ((ViewGroup) toAccept.findViewById(R.id.fragLayout)).getChildCount());
		tap(toAccept.getWindow().getDecorView(), "QQ2024031000001");
		started(toAccept, OrderDetailActivity.class);
		Activity toComment = Robolectric.buildActivity(ToCommentOrderListActivity.class).setup().recreate().get();
		waitForText(toComment, "去评价");
		assertEquals(1, ((ViewGroup) toComment.findViewById(R.id.fragLayout)).getChildCount());
		tap(toComment.getWindow().getDecorView(), "去评价");
		started(toComment, CommodityToCommentActivity.class);
		ActivityController<MyOrderListActivity> controller = Robolectric.buildActivity(MyOrderListActivity.class).setup();
		// Switches to the comment page before recreating, so the restored pager's page 2 has to
		// load and show its rows.
		controller.get().findViewById(R.id.rBtnCommentList).performClick();
		MyOrderListActivity orders = controller.recreate().get();
		waitUntil(() -> page(orders, 2).contains("去评价"));
	}

	/** Page i of the order tabs, as shown. */
	private static View view(MyOrderListActivity orders, int i) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, so this finds page i only once that page has been created.
		return orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPagerOrder + ":" + i).getView();
	}

	private static String page(MyOrderListActivity orders, int i) {
		return texts(view(orders, i));
	}

	/** A to-pay order of service 2 (深度保洁) with the given coupons, sent the way OrderConfigActivity sends one; its code. */
	private static String placeOrder(String couponsIds) throws Exception {
		// A one-element array lets the anonymous callback hand its answer back to this method.
		final JSONObject[] answer = new JSONObject[1];
		RequestParams params = new RequestParams();
		params.put("param", new JSONObject().put("mid", "1").put("productId", "2").put("companyId", "2")
				.put("couponsIds", couponsIds).put("serviceQty", "1").put("name", "张三").put("mobile", "13800000001")
				.put("email", "buyer@example.com").put("channelid", "27"));
		ConnectUtil.postRequest(RuntimeEnvironment.getApplication(), "order/1234/sendOrder", params,
				new AsyncCallBack(RuntimeEnvironment.getApplication()) {
					@Override
					protected void resultCallBack(JSONObject result) {
						answer[0] = result;
					}
				});
		// Waits until the callback has run, then reads data.orderCodes. A missing data object or
		// field throws JSONException and fails the test.
		waitUntil(() -> answer[0] != null);
		return answer[0].getJSONObject("data").getString("orderCodes");
	}
}
