/*
 * Checks ServiceCommentActivity's count header and its four pager pages, which are picked by radio
 * buttons and filtered by comment level. Also checks ConsultOnlineActivity's thread and its submit
 * for service 1. page polls the pager until it shows the requested tab and that tab's fragment
 * view holds the expected text, then returns all the text in it.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvero.qq51.main.ConsultOnlineActivity;
import com.fenvero.qq51.main.ServiceCommentActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** A service's comments by level, and consulting the seller on it. */
@Config(qualifiers = "h1000dp") // tall enough that every list row is laid out
public class ServiceCommentTest extends AppTest {

	/** What the comment page at the given tab shows, once it holds the expected text (or, for none, once loaded). */
	private static String page(ServiceCommentActivity comments, final int tab, final String expected) throws Exception {
		final ViewPager pager = (ViewPager) comments.findViewById(R.id.vPagerComments);
		// A one-element array lets the anonymous Callable hand back the view it found, since it
		// can only capture final locals.
		final View[] view = new View[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				view[0] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
				// The view stays null until that page's fragment is laid out; with no expected
				// text, the wait ends once the latest dialog is no longer showing.
				return pager.getCurrentItem() == tab && view[0] != null
						&& (expected == null ? !ShadowDialog.getLatestDialog().isShowing() : texts(view[0]).contains(expected));
			}
		});
		return texts(view[0]);
	}

	@Test
	public void commentTabsShowCountsAndFilterByLevel() throws Exception {
		loginBuyer();
		ServiceDetailActivity detail = detail("1", "日常保洁（2小时）");
		detail.findViewById(R.id.linComments).performClick();
		ServiceCommentActivity comments = next(detail, ServiceCommentActivity.class);
		// The header counts arrive with the comments, so the test waits for them before reading
		// the screen.
		waitForText(comments, "好评(1)");
		String shown = texts(comments.getWindow().getDecorView());
		// Good 1, middle 1 and bad 0 make 2 comments, and 50% fits 1 good comment out of those 2.
		assertTrue(shown, shown.contains("中评(1)") && shown.contains("差评(0)") && shown.contains("50%"));

		String all = page(comments, 0, "准时上门，效果一般。");
		assertTrue(all, all.contains("阿姨很细心，打扫得很干净。"));
		comments.findViewById(R.id.rbGoodComment).performClick();
		// Page 1 keeps the 阿姨很细心 comment and drops the 效果一般 one; page 2 does the reverse, and page
		// 3 shows neither.
		assertFalse(page(comments, 1, "阿姨很细心，打扫得很干净。").contains("效果一般"));
		comments.findViewById(R.id.rbNatureComment).performClick();
		assertFalse(page(comments, 2, "准时上门，效果一般。").contains("阿姨很细心"));
		comments.findViewById(R.id.rbBadComment).performClick();
		String bad = page(comments, 3, null);
		assertFalse(bad, bad.contains("阿姨很细心") || bad.contains("效果一般"));
	}

	/** Recreated (as on rotation), the comment tabs still filter by level. */
	@Test
	public void commentTabsRecreatedStillFilter() throws Exception {
		// Opened straight with serverId "1" and no log-in, then recreated as on rotation; the wait
		// ends once the shown page holds only the 效果一般 comment.
		final ServiceCommentActivity comments = Robolectric.buildActivity(ServiceCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceCommentActivity.class).putExtra("serverId", "1"))
				.setup().recreate().get();
		comments.findViewById(R.id.rbNatureComment).performClick();
		final ViewPager pager = (ViewPager) comments.findViewById(R.id.vPagerComments);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(shownPage(pager));
				return shown.contains("准时上门，效果一般。") && !shown.contains("阿姨很细心");
			}
		});
	}

	@Test
	public void consultListsAndSubmits() throws Exception {
		loginBuyer();
		ServiceDetailActivity detail = detail("1", "日常保洁（2小时）");
		detail.findViewById(R.id.tvConsult).performClick();
		ConsultOnlineActivity consult = next(detail, ConsultOnlineActivity.class);
		waitForText(consult, "可以的，周末也能预约。");
		assertTrue(texts(consult.getWindow().getDecorView()).contains("周末可以上门吗？"));

		EditText input = (EditText) consult.findViewById(R.id.etReplyContent);
		input.setText("能开发票吗？");
		consult.findViewById(R.id.tvReply).performClick();
		waitForToast("咨询提交成功");
		waitForText(consult, "能开发票吗？");
		// After a successful submit the new question joins the thread and the input is cleared.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void consultRefusesEmptyText() throws Exception {
		loginBuyer();
		ServiceDetailActivity detail = detail("1", "日常保洁（2小时）");
		detail.findViewById(R.id.tvConsult).performClick();
		ConsultOnlineActivity consult = next(detail, ConsultOnlineActivity.class);
		waitForText(consult, "可以的，周末也能预约。");
		TextView reply = (TextView) consult.findViewById(R.id.tvReply);

		reply.performClick();
		waitForToast("请输入咨询内容");
		// Spaces pass the screen's check; the server refuses them and the text stays to be sent again.
		EditText input = (EditText) consult.findViewById(R.id.etReplyContent);
		input.setText("  ");
		reply.performClick();
		waitForToast("咨询内容不能为空");
		assertEquals("  ", input.getText().toString());
	}
}
