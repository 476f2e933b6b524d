package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.ralvolix.kuaiyl.Activity.LoginActivity;
import cn.ralvolix.kuaiyl.Activity.RegisterActivity;
import cn.ralvolix.kuaiyl.Activity.SelLabelActivity;
import cn.ralvolix.kuaiyl.Activity.SettingActivity;
import cn.ralvolix.kuaiyl.Activity.WelcomeActivity;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountTest extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens a fresh LoginActivity, fills in email and password, taps login, and settles pending
	 * work before returning the screen for checks.
	 */
	static LoginActivity login(String email, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.log_email, email);
		type(login, R.id.log_pass, password);
		login.findViewById(R.id.log_btn).performClick();
		settle();
		return login;
	}

	@Test
	public void emailLoginStoresTheUserAndTheLabelKeywords() {
		MyApplication.setKey("kylDsn", "dsn-login");
		// Gives the stub's first user keywords 1 and 6; the label check at the end depends on
		// them.
		StubServer.rows("users").get(0).put("keywords", List.of("1", "6"));
		LoginActivity login = login("reader@example.com", "secret1");
		// The login screen finishing is the signal that the reply has been handled.
		waitFor(login::isFinishing);
		// The stub user's id, nickname and people type, and the matching push tag, are all
		// expected to be stored.
		assertEquals(1, MyApplication.getSharedPreferenceslong("kylUid"));
		assertEquals("true", MyApplication.getSharedPreferences("islog"));
		assertTrue(MyApplication.getSharedPreferences("userinfo").contains("读者"));
		assertEquals("普通", MyApplication.getSharedPreferences("people"));
		assertTrue(XGPushManager.tags.contains("普通"));
		assertTrue(MyApplication.getSharedPreferences("wylabel").contains("美文"));
		Bundle b = new Bundle();
		b.putInt("from", 4);
		// Opened with a Bundle under the key Bundle holding from = 4; its def_lable view must list
		// exactly these two labels, in this order.
		SelLabelActivity mine = open(SelLabelActivity.class, new Intent().putExtra("Bundle", b));
		assertEquals(List.of("段子", "冷笑话"), texts(mine.findViewById(R.id.def_lable)));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		LoginActivity login = login("reader@example.com", "wrong");
		// The toast text comes from the server's reply; an unset islog preference reads back as an
		// empty string.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", MyApplication.getSharedPreferences("islog"));
	}

	@Test
	public void theInputChecksStopBeforeAnyRequest() {
		// Each check's toast is read right after login returns, in order: empty email, invalid
		// email, empty password.
		login("", "x");
		assertEquals("请输入登录邮箱", ShadowToast.getTextOfLatestToast());
		login("not-an-email", "x");
		assertEquals("请输入合法的邮箱地址", ShadowToast.getTextOfLatestToast());
		login("a@example.com", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		type(reg, R.id.reg_email, "a@example.com");
		type(reg, R.id.reg_name, "A");
		type(reg, R.id.reg_pass, "one");
		type(reg, R.id.reg_pass_sure, "two");
		// The mismatched confirmation is caught on the click itself, since nothing is settled
		// before the assertion.
		reg.findViewById(R.id.reg_btn).performClick();
		assertEquals("您两次输入的密码不一致，请重新输入登录密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboLoginWithTheAccountTheServiceReports() {
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("uid", "778899");
		account.put("favourites_count", "1");
		account.put("location", "北京");
		account.put("description", "微博用户");
		account.put("verified", Boolean.FALSE);
		account.put("gender", "1");
		account.put("friends_count", "2");
		account.put("screen_name", "微博读者");
		account.put("followers_count", "3");
		account.put("profile_image_url", "http://3web.example/img/avatar.png");
		// The account map is set as what the social service reports after authorisation; the login
		// is expected to create a second user named after screen_name.
		UMSocialService.account = account;
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.log_web).performClick();
		waitFor(login::isFinishing);
		assertEquals("true", MyApplication.getSharedPreferences("islog"));
		assertEquals("微博读者", StubServer.rows("users").get(1).get("nickname"));
	}

	@Test
	public void weiboLoginFailsWhenTheServiceReportsNoAccount() {
		// No account is set in this test, so the Weibo login must leave the screen open and islog
		// unset.
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.log_web).performClick();
		settle();
		assertFalse(login.isFinishing());
		assertEquals("", MyApplication.getSharedPreferences("islog"));
	}

	@Test
	public void registerThenLogsInAndClosesBothScreens() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.log_sign).performClick();
		// Tapping sign-up on the login screen is expected to start RegisterActivity, which next
		// returns.
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.reg_email, "new@example.com");
		type(reg, R.id.reg_name, "新人");
		type(reg, R.id.reg_pass, "pw123");
		type(reg, R.id.reg_pass_sure, "pw123");
		reg.findViewById(R.id.reg_btn).performClick();
		// Both screens finishing shows that a successful registration also logs in and closes the
		// login screen.
		waitFor(() -> reg.isFinishing() && login.isFinishing());
		assertTrue(ShadowToast.showedToast("注册成功！"));
		assertEquals("true", MyApplication.getSharedPreferences("islog"));
		assertEquals("新人", StubServer.rows("users").get(1).get("nickname"));
	}

	@Test
	public void aReplyOtherThan200ClosesTheDialogAndAFailedLoginTheScreen() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		// Reads the private callback fields so replies can be delivered directly.
		RequestCallBack<String> check = field(reg, "checkcallBack");
		check.onStart();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A 204 with no body must close the progress dialog that onStart showed.
		check.onSuccess(new ResponseInfo<String>(204, null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The dialog is shown again so the login callback's effect on it can be checked.
		reg.showProgressDialog();
		RequestCallBack<String> login = field(reg, "logcallBack");
		// The same 204 on the login callback closes the dialog and also finishes the screen.
		login.onSuccess(new ResponseInfo<String>(204, null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registeringATakenEmailIsRefused() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		type(reg, R.id.reg_email, "reader@example.com");
		type(reg, R.id.reg_name, "X");
		type(reg, R.id.reg_pass, "p");
		type(reg, R.id.reg_pass_sure, "p");
		reg.findViewById(R.id.reg_btn).performClick();
		waitFor(() -> "该邮箱已被注册！请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the users table at its single starting row.
		assertEquals(1, StubServer.rows("users").size());
	}

	@Test
	public void logOutClearsTheUserAndOpensWelcome() {
		// The logged-in state is seeded directly in preferences, with no login request.
		MyApplication.setKey("islog", "true");
		MyApplication.setKey("kylUid", 1L);
		SettingActivity settings = open(SettingActivity.class, new Intent());
		settings.findViewById(R.id.logout).performClick();
		assertEquals("", MyApplication.getSharedPreferences("islog"));
		assertEquals(0, MyApplication.getSharedPreferenceslong("kylUid"));
		// The click clears the preferences at once, and the next started activity must be
		// WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
