/*
 * Runs the email-and-password login screen. It renders tappable help links for password recovery
 * and account creation, keeps the recovery link filled with the typed email, and starts a login
 * through the controller from the button or from the keyboard's Done action. Login swaps the
 * button for a pulsing progress image, and Refresh swaps them back and clears the password once
 * the model reports a logged-in node. Refresh checks that the view exists first, because the
 * widget fields are only set in onCreateView.
 */
package us.velvivan.flexihub;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;

public class LoginEmailFragment extends BaseFragment {

    /**
     * These fields stay null until onCreateView inflates the layout, and the listeners, Refresh
     * and Login all read them.
     */
    private EditText editEmail = null;
    private EditText editPassword = null;
    private Button buttonLogin = null;
    private ImageView progressLogin = null;

    public static LoginEmailFragment newInstance() {
        return new LoginEmailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_email, container, false);

        editEmail = view.findViewById(R.id.editEmail);
        editPassword = view.findViewById(R.id.editPassword);
        buttonLogin = view.findViewById(R.id.buttonLogin);
        progressLogin = view.findViewById(R.id.progressLogin);

        progressLogin.setVisibility(View.GONE);
        buttonLogin.setVisibility(View.VISIBLE);

        final TextView linkForgotPassword = view.findViewById(R.id.loginForgotPassword);
        // The string resource holds a {link} placeholder that is swapped for the target address,
        // and the result is then parsed as HTML. LinkMovementMethod is what makes the resulting
        // link respond to taps.
        String forgotPasswordLink = App.getMainActivity().getString(R.string.login_forgot_password).replace("{link}", "http://www.vendor.example/recovery/android/");
        linkForgotPassword.setText(Html.fromHtml(forgotPasswordLink));
        linkForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView linkCreateAccount = view.findViewById(R.id.loginCreateAccount);
        String createAccountLink = App.getMainActivity().getString(R.string.login_create_account).replace("{link}", "https://www.vendor.example/registration/android/");
        linkCreateAccount.setText(Html.fromHtml(createAccountLink));
        linkCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt on each text change, with URLEncoder escaping the address, so 'a b@c'
                // becomes 'a+b%40c' in the query.
                String email = editEmail.getText().toString().trim();
                try {
                    // The typed email is passed on to the recovery page as a query parameter
                    String forgotPasswordLink = App.getMainActivity().getString(R.string.login_forgot_password).replace("{link}", "https://www.vendor.example/recovery/android/?email=" + URLEncoder.encode(email, "UTF-8"));
                    linkForgotPassword.setText(Html.fromHtml(forgotPasswordLink));
                } catch (final Exception ex) {
                    // On failure the previous link text stays. The error is printed, and passed to
                    // MainActivity's reporting only while an activity exists.
                    ex.printStackTrace();
                    if (App.getMainActivity() != null) {
                        MainActivity.LogCrashlyticsEvent(ex);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Other actions return false so the system handles
                // them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The email is trimmed but the password is sent exactly as typed, matching the
                    // button handler below.
                    String email = editEmail.getText().toString().trim();
                    String password = editPassword.getText().toString();
                    Login(email, password);
                    return true;
                }
                return false;
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = editEmail.getText().toString().trim();
                String password = editPassword.getText().toString();
                Login(email, password);
            }
        });

        return view;
    }

    @Override
    public void Refresh() {
        if (getView() != null) {
            progressLogin.clearAnimation();
            progressLogin.setVisibility(View.GONE);
            buttonLogin.setVisibility(View.VISIBLE);

            Model model = Model.instance();
            if (model.IsNodeLogged()) {
                // The password is cleared only after a successful login. After a failed attempt it
                // remains in the field.
                editPassword.setText("");
            }
        }
    }

    private void Login(String email, String password) {
        buttonLogin.setVisibility(View.GONE);
        progressLogin.setVisibility(View.VISIBLE);

        Animation pulseAnimation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
        progressLogin.startAnimation(pulseAnimation);

        // A false result means no login was started, so Refresh restores the button at once. On
        // true, the progress image keeps pulsing until Refresh runs.
        if (!Controller.instance().LoginComputerByEmail(email, password, "")) {
            Refresh();
        }
    }

}
