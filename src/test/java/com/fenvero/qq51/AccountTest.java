/*
 * Account-flow tests built on AppTest: each drives real screens by filling EditTexts and tapping
 * views, waits on the main looper for server replies, then checks BaseMainApp's isLogin and user
 * and the LOGIN preferences. Checks that run on the client are asserted at once from the latest
 * toast, while checks that need the server use waitForToast.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.login.LoginActivity;
import com.fenvero.qq51.main.login.RegisterActivity;
import com.fenvero.qq51.main.usercent.AboutUsActivity;
import com.fenvero.qq51.main.usercent.UserSettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and out, settings and about, with the checks they rest on. */
public class AccountTest extends AppTest {

	/** The login screen the logged-out user tab opens on any tap. */
	private static LoginActivity loginScreen(MainActivity main) throws Exception {
		// The click only starts LoginActivity; next then builds the screen from that intent.
		tab(main, R.id.tab_user).findViewById(R.id.head_portrait).performClick();
		return next(main, LoginActivity.class);
	}

	private static SharedPreferences stored() {
		// The preference file the app keeps the login in; loginBuyer fills the same file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
	}

	private static void fill(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registersFromLoginScreen() throws Exception {
		LoginActivity login = loginScreen(open(MainActivity.class));
		// The title bar's right text on the login screen opens registration.
		login.findViewById(R.id.title_right_text).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		fill(register, R.id.etMobile, "13912345678");
		fill(register, R.id.etEmail, "new@example.com");
		fill(register, R.id.etPwd1, "abc123");
		fill(register, R.id.etPwd2, "abc123");
		register.findViewById(R.id.tvRegister).performClick();
		// The registration reply comes back on the main looper, so the toast is awaited rather
		// than read at once.
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		assertTrue(BaseMainApp.getInstance().isLogin);
		// The stored account is the mobile, not the email.
		assertEquals("13912345678", stored().getString("account", ""));
		// the new account logs in with what was registered
		LoginActivity again = open(LoginActivity.class);
		// Logging in with the email must work and give back the mobile as the account.
		fill(again, R.id.login_account, "new@example.com");
		fill(again, R.id.login_pwd, "abc123");
		again.findViewById(R.id.tvLogin).performClick();
		// Login finishes its screen only after the reply lands.
		waitUntil(() -> again.isFinishing());
		assertEquals("13912345678", BaseMainApp.getInstance().user.getAccount());
	}

	@Test
	public void logsInAndOut() throws Exception {
		MainActivity main = open(MainActivity.class);
		LoginActivity login = loginScreen(main);
		fill(login, R.id.login_account, "buyer");
		fill(login, R.id.login_pwd, "123456");
		login.findViewById(R.id.tvLogin).performClick();
		waitUntil(() -> login.isFinishing());
		// A successful login saves the password to the LOGIN preferences.
		assertEquals("123456", stored().getString("pwd", ""));
		// back on the user tab, shown again, the member facts load
		((RadioButton) main.findViewById(R.id.tab_home)).performClick();
		View user = tab(main, R.id.tab_user);
		// Waits for the buyer's nickname from the server to show on the tab.
		waitForText(main, "小买");
		user.findViewById(R.id.user_center_set).performClick();
		UserSettingActivity settings = next(main, UserSettingActivity.class);
		settings.findViewById(R.id.exit_account).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(BaseMainApp.getInstance().isLogin);
		// Logging out clears the stored account, so the app's start-up login from preferences
		// finds nothing.
		assertEquals("", stored().getString("account", ""));
		((RadioButton) main.findViewById(R.id.tab_home)).performClick();
		tab(main, R.id.tab_user);
		// After the tab is reopened, the nickname is gone from every visible view.
		assertFalse(texts(main.getWindow().getDecorView()).contains("小买"));
	}

	@Test
	public void settingsOpenAbout() throws Exception {
		// loginBuyer logs in through the stored preferences, skipping the login screen.
		MainActivity main = loginBuyer();
		tab(main, R.id.tab_user).findViewById(R.id.user_center_set).performClick();
		UserSettingActivity settings = next(main, UserSettingActivity.class);
		assertTrue(texts(settings.getWindow().getDecorView()).contains("退出登录"));
		settings.findViewById(R.id.layoutAboutUs).performClick();
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		// The about screen counts as ready once 设置 is among its shown texts.
		waitForText(about, "设置");
		about.findViewById(R.id.title_left_back).performClick();
		assertTrue(about.isFinishing());
		// Leaving the about screen does not touch the login.
		assertTrue(BaseMainApp.getInstance().isLogin);
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		// Each row holds a mobile, an email, a password, the password again and the expected
		// toast; each row changes one field from a valid set, so the toast names the check that
		// failed, and a single space for the repeat counts as empty.
		String[][] cases = {
				{"", "a@example.com", "abc123", "abc123", "请输入手机号码"},
				{"13912345678", "", "abc123", "abc123", "请输入邮箱"},
				{"13912345678", "a@example.com", "", "abc123", "请输入密码"},
				{"13912345678", "a@example.com", "abc123", " ", "请再次输入密码"},
				{"1391234567", "a@example.com", "abc123", "abc123", "手机号码格式不正确"},
				{"13912345678", "a@example", "abc123", "abc123", "邮箱格式不正确"},
				{"13912345678", "a@example.com", "abc123", "abc124", "两次输入的密码不一致"}};
		for (String[] c : cases) {
			fill(register, R.id.etMobile, c[0]);
			fill(register, R.id.etEmail, c[1]);
			fill(register, R.id.etPwd1, c[2]);
			fill(register, R.id.etPwd2, c[3]);
			register.findViewById(R.id.tvRegister).performClick();
			// No wait is needed: these checks run before any request, so the toast is already
			// there.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// the buyer's mobile is taken: the server refuses and the screen stays
		fill(register, R.id.etMobile, "13800000001");
		// The last row left the two passwords different, so the repeat is reset to match.
		fill(register, R.id.etPwd2, "abc123");
		register.findViewById(R.id.tvRegister).performClick();
		waitForToast("账号已注册");
		assertFalse(register.isFinishing());
		assertFalse(BaseMainApp.getInstance().isLogin);
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// An empty account is refused before the password is checked.
		login.findViewById(R.id.tvLogin).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_account, "buyer");
		login.findViewById(R.id.tvLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_pwd, "654321");
		login.findViewById(R.id.tvLogin).performClick();
		// A wrong password and an unknown account are both refused by the server, each with its
		// own toast.
		waitForToast("密码有误");
		fill(login, R.id.login_account, "nobody");
		login.findViewById(R.id.tvLogin).performClick();
		waitForToast("用户名不存在");
		assertFalse(login.isFinishing());
		assertFalse(BaseMainApp.getInstance().isLogin);
		// No failed attempt stores a password.
		assertEquals("", stored().getString("pwd", ""));
	}
}
