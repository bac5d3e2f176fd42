/*
 * Robolectric tests that log in through loginBuyer and drive the user centre tab of MainActivity
 * and the screens it starts. The helpers act on an activity's window: tap clicks by visible text,
 * fill types into an EditText, shown gathers all on-screen text, and pick clicks a row of a newly
 * shown list dialog. Each test follows started activities with next and waits for server answers
 * before reading toasts or views. Refusals made before any request are read straight from the
 * latest toast.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.usercent.CancelOrderActivity;
import com.fenvero.qq51.main.usercent.ModifyUserInfoActivity;
import com.fenvero.qq51.main.usercent.MyCollectionsActivity;
import com.fenvero.qq51.main.usercent.MyConsultationActivity;
import com.fenvero.qq51.main.usercent.MyCouponActivity;
import com.fenvero.qq51.main.usercent.MyNeedManagerActivity;
import com.fenvero.qq51.main.usercent.MyOrderListActivity;
import com.fenvero.qq51.main.usercent.MyPointsActivity;
import com.fenvero.qq51.main.usercent.OrderCommentActivity;
import com.fenvero.qq51.main.usercent.SecurityActivity;
import com.fenvero.qq51.main.usercent.ToAcceptOrderListActivity;
import com.fenvero.qq51.main.usercent.ToCommentOrderListActivity;
import com.fenvero.qq51.main.usercent.ToPayOrderListActivity;
import com.fenvero.qq51.main.usercent.UserInfoActivity;
import com.fenvero.qq51.main.usercent.UserModifyEmailActivity;
import com.fenvero.qq51.main.usercent.UserModifyPwdActivity;
import com.fenvero.qq51.main.usercent.UserModifyPwdSuccessAcitivity;
import com.fenvero.qq51.main.usercent.UserSettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The user centre, the member's facts and their editing, account security. */
public class UserCentreTest extends AppTest {

	/** Taps the view showing the text (for rows bound by android:onClick, which have no id). */
	private static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any view whose text contains the given text, ignoring case,
		// and this takes the first in tree order; with no match, get(0) throws and the test fails.
		found.get(0).performClick();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Taps a field that loads a list, then picks the row of the dialog it shows. */
	private static void pick(Activity a, int id, int row) throws Exception {
		// The dialog seen before the tap is kept so that the wait ends only on a newer one;
		// waiting for non-null would end at once whenever an earlier pick left its dialog behind.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
	}

	@Test
	public void userCentreShowsMemberOpensScreensAndUploadsHead() throws Exception {
		MainActivity main = loginBuyer();
		View centre = tab(main, R.id.tab_user);
		waitForText(main, "邮箱：buyer@example.com");
		assertTrue(texts(centre).contains("小买"));
		// seed orders: none to pay, #1 to accept, #3 to comment; 500 points
		int[] counts = {R.id.user_center_payment_order, R.id.user_center_to_accepted, R.id.user_center_be_evaluated,
				R.id.user_center_account_integral};
		String[] expected = {"0", "1", "1", "500"};
		for (int i = 0; i < counts.length; i++) {
			assertEquals(expected[i], ((TextView) centre.findViewById(counts[i])).getText().toString());
		}

		// Each pair is a clickable view and the activity it must start; the points count and the
		// points row both lead to MyPointsActivity.
		Object[][] entries = {{R.id.user_center_info, UserInfoActivity.class}, {R.id.user_center_set, UserSettingActivity.class},
				{R.id.user_center_btn_payment_order, ToPayOrderListActivity.class},
				{R.id.user_center_btn_to_accepted, ToAcceptOrderListActivity.class},
				{R.id.user_center_btn_be_evaluated, ToCommentOrderListActivity.class},
				{R.id.user_center_btn_account_integral, MyPointsActivity.class}, {R.id.member_my_order, MyOrderListActivity.class},
				{R.id.member_order_record_cancel, CancelOrderActivity.class}, {R.id.member_order_manage, MyNeedManagerActivity.class},
				{R.id.member_order_comment, OrderCommentActivity.class}, {R.id.member_user_consult, MyConsultationActivity.class},
				{R.id.member_user_collection, MyCollectionsActivity.class}, {R.id.member_user_integral, MyPointsActivity.class},
				{R.id.member_user_cash, MyCouponActivity.class}, {R.id.member_user_account_security, SecurityActivity.class}};
		for (Object[] e : entries) {
			centre.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start; a click that starts nothing gives null and fails here with a
			// NullPointerException.
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// head picture: take a photo, it comes back to the fragment, is halved, uploaded and shown
		centre.findViewById(R.id.head_portrait).performClick();
		// Item 1 must be the one that starts the camera, as the next check shows; the dialog is
		// read straight after the click, so it must already be showing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// The 8 by 6 bitmap comes back under the "data" extra, where a camera capture with no
		// output file puts its thumbnail.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("上传成功");
		// Advances the main looper's clock by 1.5 seconds, so work posted with a delay up to then
		// runs before the picture is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Bitmap head = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.head_portrait)).getDrawable()).getBitmap();
		// Halving 8 by 6 gives 4 by 3; an unscaled picture fails these checks.
		assertEquals(4, head.getWidth());
		assertEquals(3, head.getHeight());
	}

	@Test
	public void editsUserInfo() throws Exception {
		MainActivity main = loginBuyer();
		View centre = tab(main, R.id.tab_user);
		waitForText(main, "小买");
		centre.findViewById(R.id.user_center_info).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// Each seeded fact must appear somewhere on the info screen; the string is the assertion
		// message, so a failure names it.
		for (String s : new String[] {"张三", "buyer@example.com", "13800000001", "1990-01-01", "北京市北京市朝阳区"}) {
			assertTrue(s, shown(info).contains(s));
		}

		// rows and values pair up by index: each row opens the edit screen for one fact, and
		// values[i] is what it saves.
		int[] rows = {R.id.rela_user_nickname, R.id.rela_user_name, R.id.rela_user_email, R.id.rela_user_phone_number,
				R.id.rela_user_birthday};
		String[] values = {"大买", "李雷", "lilei@example.com", "13700000009", "1991-02-03"};
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			ModifyUserInfoActivity modify = next(info, ModifyUserInfoActivity.class);
			fill(modify, R.id.etInfo, values[i]);
			modify.findViewById(R.id.tvSave).performClick();
			// Saving waits on the server, so the loop goes on only once the edit screen finishes;
			// the next click then starts from the info screen again.
			waitUntil(() -> modify.isFinishing());
		}
		info.findViewById(R.id.rela_user_location).performClick();
		ModifyUserInfoActivity where = next(info, ModifyUserInfoActivity.class);
		// Province row 1, then the first city and county; the reloaded info screen must spell
		// these as 广东省广州市天河区.
		pick(where, R.id.tvProvince, 1);
		pick(where, R.id.tvCity, 0);
		pick(where, R.id.tvCounty, 0);
		fill(where, R.id.etDetailAddress, "体育西路2号");
		where.findViewById(R.id.tvSave).performClick();
		waitUntil(() -> where.isFinishing());

		// the user tab, shown again, reloads the member from the server
		((RadioButton) main.findViewById(R.id.tab_home)).performClick();
		// Leaving for the home tab and coming back makes the user tab load the member again.
		// centre is still the view found before, and waiting for the new nickname shows that the
		// reload reached it.
		tab(main, R.id.tab_user);
		waitForText(main, "大买");
		centre.findViewById(R.id.user_center_info).performClick();
		info = next(main, UserInfoActivity.class);
		for (String s : values) {
			assertTrue(s, shown(info).contains(s));
		}
		assertTrue(shown(info).contains("广东省广州市天河区"));
	}

	@Test
	public void changesPasswordAndChecksEmail() throws Exception {
		MainActivity main = loginBuyer();
		tab(main, R.id.tab_user).findViewById(R.id.member_user_account_security).performClick();
		SecurityActivity security = next(main, SecurityActivity.class);
		tap(security, "修改登录密码");
		UserModifyPwdActivity pwd = next(security, UserModifyPwdActivity.class);
		// 123456 must be the buyer's password at login, the same value the refusal test expects to
		// stay saved.
		fill(pwd, R.id.info_current_pwd, "123456");
		fill(pwd, R.id.info_new_pwd, "654321");
		fill(pwd, R.id.info_confirmed_new_pwd, "654321");
		tap(pwd, "提交");
		// The server answers asynchronously, so the toast is awaited; only after it is the screen
		// expected to finish and the success screen to have been started from it.
		waitForToast("密码修改成功");
		assertTrue(pwd.isFinishing());
		assertTrue(shown(next(pwd, UserModifyPwdSuccessAcitivity.class)).contains("密码修改成功"));
		// The new password must be saved under "pwd" in the LOGIN preferences; the default of ""
		// makes a missing key fail too.
		assertEquals("654321", RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE)
				.getString("pwd", ""));

		tap(security, "邮箱验证");
		UserModifyEmailActivity email = next(security, UserModifyEmailActivity.class);
		fill(email, R.id.info_email, "buyer@example.com");
		tap(email, "提交");
		// The toast is read straight after the tap, so the email check must give its answer
		// without waiting on the server.
		assertEquals("邮箱合法", ShadowToast.getTextOfLatestToast());
		fill(email, R.id.info_email, "first.last@mail-box.com");
		tap(email, "提交");
		assertEquals("邮箱合法", ShadowToast.getTextOfLatestToast());
		// Nothing follows the domain after the @, so the address is refused and the toast names
		// the input.
		fill(email, R.id.info_email, "buyer@example");
		tap(email, "提交");
		assertEquals("buyer@example is invalid!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		loginBuyer();
		// Opened directly rather than through the security screen; the login above still supplies
		// the member whose password is changed.
		UserModifyPwdActivity pwd = open(UserModifyPwdActivity.class);
		tap(pwd, "提交");
		// Empty fields are refused at once, before any request, so the toast is read without
		// waiting.
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		fill(pwd, R.id.info_current_pwd, "123456");
		fill(pwd, R.id.info_new_pwd, "654321");
		fill(pwd, R.id.info_confirmed_new_pwd, "654320");
		tap(pwd, "提交");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// The new passwords now agree but the current one is wrong, which only the server can
		// tell, so its toast is awaited.
		fill(pwd, R.id.info_current_pwd, "111111");
		fill(pwd, R.id.info_confirmed_new_pwd, "654321");
		tap(pwd, "提交");
		waitForToast("旧密码不正确");
		assertFalse(pwd.isFinishing());
		assertEquals("123456", RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE)
				.getString("pwd", ""));
	}

	@Test
	public void modifyInfoChecksFields() throws Exception {
		loginBuyer();
		// Each case gives the "from" extra that chooses the field, the input and the expected
		// toast; a single space must count as empty, and a ten-digit number must be refused.
		String[][] cases = {{"phone", " ", "输入内容不能为空"}, {"phone", "1380000000", "手机号码格式不正确"},
				{"email", "buyer.example.com", "邮箱格式不正确"}};
		for (String[] c : cases) {
			ModifyUserInfoActivity modify = open(ModifyUserInfoActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class).putExtra("from", c[0]));
			fill(modify, R.id.etInfo, c[1]);
			modify.findViewById(R.id.tvSave).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(modify.isFinishing());
		}
		ModifyUserInfoActivity where = open(ModifyUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModifyUserInfoActivity.class).putExtra("from", "location"));
		where.findViewById(R.id.tvCity).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		where.findViewById(R.id.tvSave).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		// another province after a full pick: its city and county are to be picked anew
		pick(where, R.id.tvProvince, 1);
		pick(where, R.id.tvCity, 0);
		pick(where, R.id.tvCounty, 0);
		fill(where, R.id.etDetailAddress, "体育西路2号");
		pick(where, R.id.tvProvince, 0);
		where.findViewById(R.id.tvSave).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(where.isFinishing());
	}
}
