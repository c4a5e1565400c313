/*
 * Runs an email-and-password login screen. It shows help links for password recovery and account
 * creation, rewrites the recovery link with the typed email on every edit, and starts a controller
 * login from either the button or the keyboard's Done action. Login hides the button behind a
 * pulsing progress image. Refresh reverses that and empties the password field once the model
 * reports a logged-in node. Refresh first checks that the view exists, because the widget fields
 * are only assigned in onCreateView.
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

public class LoginOldFragment extends BaseFragment {

    /**
     * These fields are null until onCreateView inflates the layout, and they are read by the
     * listeners, Refresh and Login.
     */
    private EditText editEmail = null;
    private EditText editPassword = null;
    private Button buttonLogin = null;
    private ImageView progressLogin = null;

    public static LoginOldFragment newInstance() {
        return new LoginOldFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_old, container, false);

        editEmail = view.findViewById(R.id.editEmail);
        editPassword = view.findViewById(R.id.editPassword);
        buttonLogin = view.findViewById(R.id.buttonLogin);
        progressLogin = view.findViewById(R.id.progressLogin);

        progressLogin.setVisibility(View.GONE);
        buttonLogin.setVisibility(View.VISIBLE);

        final TextView linkForgotPassword = view.findViewById(R.id.loginForgotPassword);
        // The {link} placeholder in the string resource is replaced with the target address before
        // HTML parsing, and LinkMovementMethod makes the link react to taps.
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
                // Rebuilt after every keystroke, with the address percent-encoded, so typing 'a
                // b@c' yields 'a+b%40c' in the query.
                String email = editEmail.getText().toString().trim();
                try {
                    // The typed email is passed on to the recovery page as a query parameter
                    String forgotPasswordLink = App.getMainActivity().getString(R.string.login_forgot_password).replace("{link}", "https://www.vendor.example/recovery/android/?email=" + URLEncoder.encode(email, "UTF-8"));
                    linkForgotPassword.setText(Html.fromHtml(forgotPasswordLink));
                } catch (final Exception ex) {
                    // If encoding or rendering fails, the link keeps its previous text. The error
                    // is printed, and reported through MainActivity only when an activity exists.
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
                // Only the Done action triggers a login. Returning false for any other action
                // leaves it to the system's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The email is trimmed but the password is kept exactly as typed, as in the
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
                // The password is emptied only once a login has succeeded. A failed attempt leaves
                // it in place.
                editPassword.setText("");
            }
        }
    }

    private void Login(String email, String password) {
        buttonLogin.setVisibility(View.GONE);
        progressLogin.setVisibility(View.VISIBLE);

        Animation pulseAnimation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
        progressLogin.startAnimation(pulseAnimation);

        // When the controller returns false the login never started, so Refresh brings the button
        // back straight away. When it returns true, the pulse continues until Refresh is called.
        if (!Controller.instance().LoginComputerByEmail(email, password, "")) {
            Refresh();
        }
    }

}
