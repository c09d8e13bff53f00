package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.activity.AboutUsActivity;
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity;
import com.talratia.inzboiehjo.zihghtz.activity.RecordActivity;
import com.talratia.inzboiehjo.zihghtz.ad.RecommendSwitch;
import com.talratia.inzboiehjo.zihghtz.adapter.LoginMineAdapter;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandIns;

/** Login (SMS code, password, WeChat), the Mine screen and its pages, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountTest {
    /**
     * Holds the activity that hosts the MineFragment from the latest startMine; open() reads
     * started intents from it.
     */
    private AppCompatActivity host;

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void reset() {
        // Every test logs in through UserManager.getInstance(), so the logout here keeps one
        // test's login from carrying into the next.
        StandIns.reset();
        UserManager.getInstance().logout();
    }

    @Test
    public void newUserLogsInWithSmsCodeAndMineShowsTheirNumber() {
        View mine = startMine();
        // Tapping the user info while logged out is expected to start LoginCodeActivity from the
        // host.
        mine.findViewById(R.id.viewUserInfo).performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), login.getComponent().getClassName());
        // The login activity is built from the very intent the Mine screen started, so it sets its
        // result as it would for that caller.
        LoginCodeActivity activity = smsLogin(login, "13800000001");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Running the main looper lets the Mine view take up the new login before its labels are
        // read.
        idle();
        assertEquals("13800000001", text(mine, R.id.tv_personal));
        assertEquals(View.GONE, mine.findViewById(R.id.tvClickLogin).getVisibility());
    }

    @Test
    public void codeLoginChecksGiveTheirTipsAndTheCountdownSurvivesARestart() {
        LoginCodeActivity a = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        a.findViewById(R.id.login_code_get).performClick();
        // The checks come in order: the policy box first, then an empty number, then the number's
        // format. Each click below fixes only the previous complaint.
        assertEquals("请阅读并同意隐私政策和用户协议", tip());
        a.findViewById(R.id.login_policy).performClick();
        a.findViewById(R.id.login_code_get).performClick();
        assertEquals("请输入手机号码", tip());
        ((EditText) a.findViewById(R.id.login_mobile)).setText("1380000");
        // Seven digits are expected to fail the format check.
        a.findViewById(R.id.login_code_get).performClick();
        assertEquals("手机号码有误", tip());
        ((EditText) a.findViewById(R.id.login_mobile)).setText("13800000002");
        // With a valid number but no code typed, the login button asks for the code.
        a.findViewById(R.id.login).performClick();
        assertEquals("请输入短信验证码", tip());

        a.findViewById(R.id.login_code_get).performClick();
        // The code request is asynchronous, and the button turning disabled marks that the
        // countdown has started.
        waitFor(() -> !a.findViewById(R.id.login_code_get).isEnabled());
        assertEquals("60s后重新获取", text(a.getWindow().getDecorView(), R.id.login_code_get));
        ((EditText) a.findViewById(R.id.login_code)).setText("x" + smsCode("13800000002"));
        // Prefixing x gives a code that is surely wrong while keeping the real one inside it.
        a.findViewById(R.id.login).performClick();
        assertEquals("验证码错误", tip());
        assertFalse(UserManager.getInstance().isLogin());

        // A second LoginCodeActivity is expected to show the running countdown and the number
        // typed in the first, so that state outlives one activity instance. The exact seconds left
        // are not checked, since time has passed.
        LoginCodeActivity again = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.login_code_get).isEnabled());
        assertTrue(text(again.getWindow().getDecorView(), R.id.login_code_get).endsWith("s后重新获取"));
        assertEquals("13800000002", text(again.getWindow().getDecorView(), R.id.login_mobile));
    }

    @Test
    public void theSameUserLogsInAgainBySmsAndThroughThePasswordLogin() {
        // The second SMS login with the same number has to find the existing account, so the user
        // id stays the same.
        smsLogin(new Intent(), "13800000003");
        String userId = UserManager.getInstance().getUserId();
        UserManager.getInstance().logout();
        smsLogin(new Intent(), "13800000003");
        assertEquals(userId, UserManager.getInstance().getUserId());
        UserManager.getInstance().logout();

        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        code.findViewById(R.id.login_turn_password).performClick();
        Intent intent = shadowOf(code).getNextStartedActivity();
        // The password screen is built from the intent the code screen started, so its result can
        // be handed back below.
        LoginPasswordActivity pw = Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
        ((EditText) pw.findViewById(R.id.loginUsername)).setText("13800000003");
        ((EditText) pw.findViewById(R.id.loginPassword)).setText("wrong");
        pw.findViewById(R.id.loginPasswordBtn).performClick();
        waitFor(() -> "用户名或密码错误".equals(tip()));
        assertFalse(UserManager.getInstance().isLogin());
        ((EditText) pw.findViewById(R.id.loginPassword)).setText("13800000003");
        // The test expects the account created by SMS login to accept its phone number as the
        // password.
        pw.findViewById(R.id.loginPasswordBtn).performClick();
        waitFor(pw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pw).getResultCode());
        assertEquals(userId, UserManager.getInstance().getUserId());
        // Handing the password screen's OK result to the code screen is expected to finish it too,
        // which closes the whole login flow.
        shadowOf(code).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(code.isFinishing());
    }

    @Test
    public void wechatAuthCodeFromWXEntryActivityLogsInOnTheBackend() {
        LoginCodeActivity a = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        a.findViewById(R.id.login_policy).performClick();
        a.findViewById(R.id.login_wechat).performClick();
        // WeChat answers the auth request as the SDK sends messages between apps
        SendAuth.Resp resp = new SendAuth.Resp();
        // A SendAuth response with an auth code is packed the way the SDK packs it. MMessageActV2
        // then delivers it, which is expected to start the app's WXEntryActivity.
        resp.code = "auth-code-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = a.getPackageName();
        args.content = "";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        // The code screen finishing shows that the backend login went through; the new user is
        // then read from UserManager.
        waitFor(a::isFinishing);
        User user = UserManager.getInstance().getCurrentUser();
        assertTrue(user.getUsername().startsWith("wx_"));
        assertTrue(user.getNickName().startsWith("微信用户"));
        // "2" is the login type the test expects for a WeChat account.
        assertEquals("2", user.getLoginType());
    }

    @Test
    public void mineMenuOpensItsPagesTogglesRecommendationAndShowsTheUnreadCount() {
        smsLogin(new Intent(), "13800000004");
        View mine = startMine();
        RecyclerView list = mine.findViewById(R.id.recycler_mine);
        LoginMineAdapter adapter = (LoginMineAdapter) list.getAdapter();
        // open() taps the row found by its icon and returns the activity intent that the tap
        // started from the host.
        assertEquals(RecordActivity.class.getName(), open(list, R.mipmap.ic_mine_record).getComponent().getClassName());
        assertEquals(UserActivity.class.getName(), open(list, R.mipmap.ic_mine_user).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), open(list, R.mipmap.ic_mine_about).getComponent().getClassName());
        // The policy and agreement rows are told apart by the type extra they put, 0 and 1;
        // loadedUrl below maps these to pages.
        assertEquals(0, open(list, R.mipmap.ic_mine_policy).getIntExtra("type", -1));
        assertEquals(1, open(list, R.mipmap.ic_mine_agreement).getIntExtra("type", -1));

        assertTrue(RecommendSwitch.isRecommendOpen());
        // The recommend row flips the switch and swaps its own icon, so after the click it is
        // found by the off icon, at position 6.
        row(list, R.mipmap.ic_mine_recommend_on).performClick();
        assertFalse(RecommendSwitch.isRecommendOpen());
        assertEquals(6, adapter.getItemPosition(R.mipmap.ic_mine_recommend_off));

        // The test expects a tap on the message row to lead to one unread message, which shows
        // once the poll picks it up.
        row(list, R.mipmap.ic_msg).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (row(list, R.mipmap.ic_msg).findViewById(R.id.tv_msg).getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) fail("no unread count");
            // Each pass moves the main-looper clock on by 3 s so the poll's next delayed run
            // happens, then sleeps so the reply from another thread can arrive.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            sleep();
        }
        assertEquals("1", text(row(list, R.mipmap.ic_msg), R.id.tv_msg));
    }

    /** The 3 s unread-count poll lives as long as its screen: MineActivity, MineFragment's view. */
    @Test
    public void theMessagePollStopsWithItsScreenAndTheFragmentsNextViewStartsItAgain() throws Exception {
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        // The handler is read from each screen's private field. A pending message with what 258 is
        // taken to mean the poll is scheduled.
        Handler poll = poll(screen.get());
        assertTrue(poll.hasMessages(258));
        // Destroying the activity is expected to remove its pending poll.
        screen.pause().stop().destroy();
        assertFalse(poll.hasMessages(258));

        startMine();
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Handler fragmentPoll = poll(fragment);
        // Detaching destroys the fragment's view but keeps the fragment. Attaching it again builds
        // a new view, which should schedule the poll once more.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertFalse(fragmentPoll.hasMessages(258));
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(fragmentPoll.hasMessages(258));
    }

    /**
     * Reflection reads the private field named handler; the same field name is looked up on both
     * MineActivity and MineFragment.
     */
    private static Handler poll(Object screen) throws Exception {
        Field handler = screen.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        return (Handler) handler.get(screen);
    }

    @Test
    public void userPageShowsTheAccountAndLogsOut() {
        smsLogin(new Intent(), "13800000005");
        View mine = startMine();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("13800000005", text(user.getWindow().getDecorView(), R.id.tvAccount));
        user.findViewById(R.id.btnLogout).performClick();
        idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(user.isFinishing());
        // The Mine view is still alive from startMine, and after logout it goes back to the login
        // prompt text.
        assertEquals(user.getString(R.string.login_register), text(mine, R.id.tv_personal));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_name), text(about.getWindow().getDecorView(), R.id.tvAppName));
        assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tvVersion));
    }

    @Test
    public void policyPageComesFromTheBackendAndTheAgreementsAreBundled() throws Exception {
        assertEquals("http://localhost:18080/m/privacy.html", loadedUrl(0));
        assertEquals("file:///android_asset/user_agreement.html", loadedUrl(1));
        assertEquals("file:///android_asset/vip.html", loadedUrl(2));
        // The bundled privacy_policy.html must still exist among the assets, even though type 0
        // loads the backend page; open throws if it is missing.
        RuntimeEnvironment.getApplication().getAssets().open("privacy_policy.html").close();
    }

    private String loadedUrl(int type) {
        Intent intent = new Intent().putExtra("type", type);
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        // The WebView load happens asynchronously, so the test waits until the shadow has recorded
        // a URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Logs in with the code the SMS stand-in sent, as the user reads it. */
    private LoginCodeActivity smsLogin(Intent intent, String mobile) {
        LoginCodeActivity a = Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
        a.findViewById(R.id.login_policy).performClick();
        ((EditText) a.findViewById(R.id.login_mobile)).setText(mobile);
        a.findViewById(R.id.login_code_get).performClick();
        waitFor(() -> !a.findViewById(R.id.login_code_get).isEnabled());
        ((EditText) a.findViewById(R.id.login_code)).setText(smsCode(mobile));
        a.findViewById(R.id.login).performClick();
        waitFor(a::isFinishing);
        return a;
    }

    private View startMine() {
        // A bare AppCompatActivity hosts the fragment in android.R.id.content, so the Mine screen
        // is tested without MineActivity around it.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MineFragment fragment = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling after commitNow lets the fragment's posted work run before its view is handed
        // back.
        idle();
        return fragment.requireView();
    }

    private View row(RecyclerView list, int icon) {
        int position = ((LoginMineAdapter) list.getAdapter()).getItemPosition(icon);
        // This relies on every row used having been laid out, which the tall h1000dp screen in the
        // class configuration allows for.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent open(RecyclerView list, int icon) {
        row(list, icon).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String smsCode(String mobile) {
        synchronized (StandIns.class) {
            return StandIns.smsCodes.get(mobile);
        }
    }

    private static String tip() {
        // A toast with a custom view holds its text in msg_dismiss_tv, while a plain toast's text
        // is read from the shadow.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return text(toast.getView(), R.id.msg_dismiss_tv);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Waits up to 10 s of wall time, because replies come from other threads. On timeout, the
        // latest toast text is put in the failure message to show why.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out, last tip: " + tip());
            idle();
            sleep();
        }
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
