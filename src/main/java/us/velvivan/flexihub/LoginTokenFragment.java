/*
 * Shows the token login screen. A login starts automatically as soon as the typed text becomes a
 * valid token, and LoginWithToken lets other code start one directly. mToken remembers the last
 * text handled, so the watcher reacts only to a real change. Login locks the field and shows an
 * animated progress icon. Refresh unlocks the field, stops the animation, restores the token icon
 * and clears the text once the model reports a logged-in node.
 */
package us.velvivan.flexihub;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class LoginTokenFragment extends BaseFragment {

    private EditText editToken = null;
    /**
     * Last trimmed token the watcher handled, or null before any input. Null never equals a
     * string, so the first valid token always triggers a login.
     */
    private String mToken = null;
    private ObjectAnimator mAnimator = null;

    public static LoginTokenFragment newInstance() {
        return new LoginTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_token, container, false);

        editToken = view.findViewById(R.id.editToken);

        editToken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String token = editToken.getText().toString().trim();
                // The controller judges validity, so a token typed character by character is
                // ignored until the whole text is valid. mToken is updated whatever the outcome.
                if (!token.equals(mToken)) {
                    Controller controller = Controller.instance();
                    if (controller.IsTokenValid(token)) {
                        Login(token);
                    }
                }
                mToken = token;
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView textHint = view.findViewById(R.id.loginTokenInfo);
        String loginTokenInfo = App.getMainActivity().getString(R.string.login_token_info).replace("{link}", "https://www.vendor.example/wiki/user-guides/app/app-android/log-in-via-token.html");
        textHint.setText(Html.fromHtml(loginTokenInfo));
        textHint.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void Refresh() {
        if (getView() != null) {
            editToken.setEnabled(true);
            editToken.setInputType(InputType.TYPE_CLASS_TEXT);
            editToken.setFocusable(true);
            editToken.setFocusableInTouchMode(true);
            if (mAnimator != null)
                mAnimator.cancel();
            Drawable progressDrawable = getResources().getDrawable(R.drawable.token_icon);
            editToken.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);

            Model model = Model.instance();
            if (model.IsNodeLogged()) {
                editToken.setText("");
            }
        }
    }

    /**
     * Requires onCreateView to have run, since editToken is used here without a null check.
     */
    public void LoginWithToken(String token) {
        // Marks the token as seen, so the text watcher does not start a second login.
        mToken = token.trim();
        editToken.setText(token);
        Login(token);
    }

    private void Login(String token) {
        // Turning off input and focus keeps the token from being edited while the login is
        // pending.
        editToken.setEnabled(false);
        editToken.setInputType(InputType.TYPE_NULL);
        editToken.setFocusable(false);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.progress_blue);
        editToken.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);
        // Sweeps the drawable through its full level range, 0 to 10000, once every 1000 ms,
        // repeating until Refresh cancels it.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressDrawable, "level", 0, 10000);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        mAnimator = animator;

        // A false result means the login never started, so Refresh immediately makes the field
        // editable again and cancels the animation just started.
        if (!Controller.instance().LoginComputerByToken(token, "")) {
            Refresh();
        }
    }

}
