/*
 * Drives the login side of the app: the welcome pager on the Login page, email, token and
 * old-style login, the deep link at launch and while online, the verification-code page and the
 * back key. Failures are checked by the banner text and by whether fields and progress views are
 * locked or animating. Successes are checked by the page reached and the email the model holds.
 * Two tests stop FlexihubService through Host midway, to check that the pages unlock when nothing
 * can be sent.
 */
package us.velvivan.flexihub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

/** The login pages, the deep link, the verification code and the back key. */
public class LoginTest extends AppTest {
    /**
     * An account whose login asks for a verification code, and a token for it. FRIEND_TOKEN logs
     * in the second account.
     */
    static final String SECURE = "secure@example.com";
    static final String SECURE_PASSWORD = "secure12";
    static final String SECURE_TOKEN = "00112233445566778899aabbccddeeff00112233";
    static final String FRIEND_TOKEN = "fedcba9876543210fedcba9876543210";

    /**
     * Builds the VIEW intent that a browser would deliver for a flexihub login link carrying the
     * token.
     */
    static Intent link(String token) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("flexihub://login?token=" + token));
    }

    @Test
    public void loginPageShowsThreeWelcomePagesWithDotsAndItsButtons() {
        start();
        WelcomeViewPager pager = view(Controller.Page.Login, R.id.welcomePager);
        TabLayout dots = view(Controller.Page.Login, R.id.tabDots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getTabCount());
        // Turning the pager to the third page selects the third dot once the looper has run.
        pager.setCurrentItem(2);
        host.run(500);
        assertEquals(2, dots.getSelectedTabPosition());
        // Recreated, as after a rotation, the welcome pages keep their texts.
        host.activity.recreate();
        // recreate makes a new activity, so the field is read again, and the pager is looked up
        // anew after the splash.
        activity = host.activity.get();
        host.run(3000);
        pager = view(Controller.Page.Login, R.id.welcomePager);
        for (int i = 0; i < pager.getChildCount(); i++)
            assertNotEquals("", ((TextView) pager.getChildAt(i).findViewById(R.id.welcomeTitle)).getText().toString());

        // Each login button opens its subpage, and show puts Login back before the next button.
        // The Google button leaves the app for a browser.
        click(Controller.Page.Login, R.id.buttonLoginEmail);
        assertEquals(Controller.Page.LoginEmail, page());
        show(Controller.Page.Login);
        click(Controller.Page.Login, R.id.buttonLoginToken);
        assertEquals(Controller.Page.LoginToken, page());
        show(Controller.Page.Login);
        click(Controller.Page.Login, R.id.buttonLoginGoogle);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://account.vendor.example/user/login/build", browser.getDataString());
    }

    @Test
    public void emailLoginChecksInputAndReportsEachOutcome() {
        start();
        // An address without a dotted domain draws the bad-email banner and leaves the progress
        // view without an animation.
        loginByEmail("demo@example", PASSWORD);
        assertEquals(string(R.string.command_error_bad_email), banner());
        assertNull(view(Controller.Page.LoginEmail, R.id.progressLogin).getAnimation());
        loginByEmail(EMAIL, "de mo");
        // The bad-password text carries a {num} placeholder, filled with 4 here.
        assertEquals(string(R.string.command_error_bad_password).replace("{num}", "4"), banner());
        loginByEmail("nobody@example.com", PASSWORD);
        assertEquals(string(R.string.login_error_not_registered), banner());

        // After the attempt with the unregistered address, the forgot-password link carries that
        // address, with its @ percent-encoded as %40.
        TextView forgot = view(Controller.Page.LoginEmail, R.id.loginForgotPassword);
        URLSpan link = ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0];
        assertEquals("https://www.vendor.example/recovery/android/?email=nobody%40example.com", link.getURL());

        // A wrong password keeps LoginEmail and shows its banner. The right one moves to Devices
        // and sets the model's email.
        loginByEmail(EMAIL, "wrong-password");
        assertEquals(Controller.Page.LoginEmail, page());
        assertEquals(string(R.string.login_error_wrong_password), banner());
        loginByEmail(EMAIL, PASSWORD);
        assertEquals(Controller.Page.Devices, page());
        assertEquals(EMAIL, Model.instance().GetEmail());
    }

    @Test
    public void emailLoginOfAnAccountWithACodeOpensTheVerificationPage() {
        start();
        loginByEmail(SECURE, SECURE_PASSWORD);
        assertEquals(Controller.Page.Emvc, page());
    }

    @Test
    public void oldLoginPageLogsIn() {
        start();
        show(Controller.Page.LoginOld);
        type(Controller.Page.LoginOld, R.id.editEmail, EMAIL);
        type(Controller.Page.LoginOld, R.id.editPassword, PASSWORD);
        EditText password = view(Controller.Page.LoginOld, R.id.editPassword);
        password.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        host.run(3000);
        assertEquals(Controller.Page.Devices, page());
    }

    @Test
    public void tokenLoginStartsOnceTheTokenIsCompleteAndLocksTheFieldWhilePending() {
        start();
        show(Controller.Page.LoginToken);
        EditText token = view(Controller.Page.LoginToken, R.id.editToken);
        // One character short of 32 leaves the field open. 32 hex characters lock it at once,
        // before the looper runs, until the reply to this unknown token unlocks it with the
        // invalid-token banner.
        token.setText(TOKEN.substring(1));
        assertTrue(token.isEnabled());
        token.setText("ffffffffffffffffffffffffffffffff");
        assertFalse(token.isEnabled());
        host.run(1000);
        token = view(Controller.Page.LoginToken, R.id.editToken);
        assertTrue(token.isEnabled());
        assertEquals(string(R.string.login_error_token_invalid), banner());
        // With the daemon gone the token is not sent, and the field unlocks for typing at once.
        host.stopService(FlexihubService.class.getName());
        token.setText("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
        // Checked right after setText with no looper run: with the service stopped, the field is
        // editable again at once.
        assertTrue(token.isFocusableInTouchMode());
        host.run(3000);

        // After three more seconds of looper time, the full token logs in and reaches Devices.
        show(Controller.Page.LoginToken);
        type(Controller.Page.LoginToken, R.id.editToken, TOKEN);
        host.run(3000);
        assertEquals(Controller.Page.Devices, page());
    }

    @Test
    public void deepLinkLogsInAtLaunchAndLogsOutFirstWhileOnline() {
        // AnalyticsShadow's list is static and outlives each test, so it is cleared before
        // counting.
        AnalyticsShadow.logged.clear();
        launch(link(TOKEN));
        host.run(3000);
        assertEquals(Controller.Page.Devices, page());
        // One login request, not a second one from the token field's watcher.
        assertEquals(1, java.util.Collections.frequency(AnalyticsShadow.logged, "login_node"));
        assertEquals(EMAIL, Model.instance().GetEmail());

        // A second link that arrives while logged in switches accounts: the model ends on the
        // second account, and the page is still Devices.
        activity.onNewIntent(link(FRIEND_TOKEN));
        host.run(3000);
        assertEquals(Controller.Page.Devices, page());
        assertEquals("friend@example.com", Model.instance().GetEmail());
    }

    @Test
    public void verificationCodeCompletesTheLoginByPasswordOrToken() {
        start();
        loginByEmail(SECURE, SECURE_PASSWORD);
        // A wrong code keeps the page and shows the incorrect-code banner.
        type(Controller.Page.Emvc, R.id.editEmvc, "111111");
        click(Controller.Page.Emvc, R.id.buttonSubmit);
        assertEquals(Controller.Page.Emvc, page());
        assertEquals(string(R.string.login_error_emvc_incorrect), banner());
        // With the daemon gone the code is not sent, and the form unlocks for another try.
        host.stopService(FlexihubService.class.getName());
        // Clicked without running the looper, so the checks below see the state right after the
        // click.
        view(Controller.Page.Emvc, R.id.buttonSubmit).performClick();
        assertTrue(view(Controller.Page.Emvc, R.id.editEmvc).isFocusableInTouchMode());
        assertNull(view(Controller.Page.Emvc, R.id.progressSubmit).getAnimation());
        host.run(3000);
        // The login is repeated from the start before the right code is entered.
        loginByEmail(SECURE, SECURE_PASSWORD);
        type(Controller.Page.Emvc, R.id.editEmvc, "246810");
        click(Controller.Page.Emvc, R.id.buttonSubmit);
        host.run(2500);
        assertEquals(Controller.Page.Devices, page());

        // After a logout, the token of the code-protected account also leads to the verification
        // page, and the same code finishes that login.
        Controller.instance().LogoutComputer();
        host.run(3000);
        show(Controller.Page.LoginToken);
        type(Controller.Page.LoginToken, R.id.editToken, SECURE_TOKEN);
        assertEquals(Controller.Page.Emvc, page());
        type(Controller.Page.Emvc, R.id.editEmvc, "246810");
        click(Controller.Page.Emvc, R.id.buttonSubmit);
        host.run(2500);
        assertEquals(Controller.Page.Devices, page());
    }

    @Test
    public void backKeyReturnsToLoginFromItsSubpagesElseGoesHome() {
        start();
        // Drains the activities started so far, so the later checks see only what the back key
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null)
            continue;
        for (Controller.Page subpage : new Controller.Page[] { Controller.Page.LoginEmail, Controller.Page.LoginToken, Controller.Page.Emvc }) {
            show(subpage);
            activity.onBackPressed();
            host.run(100);
            assertEquals(Controller.Page.Login, page());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back on Login itself starts the home screen and leaves the page unchanged.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Controller.Page.Login, page());
    }
}
