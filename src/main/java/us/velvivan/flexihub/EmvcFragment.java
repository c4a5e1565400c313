/*
 * Collects a code and submits it to Controller as the second step of a computer login. It uses the
 * credentials the caller stored beforehand in the public fields: an email and password pair, a
 * token, or both. Submit locks the input and shows a spinning progress image. Refresh restores the
 * editable state, and clears the field once Model reports the node logged in. Callers must set
 * mEmail, mPassword and mToken before a submit, since Submit reads all three.
 */
package us.velvivan.flexihub;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class EmvcFragment extends BaseFragment
{
    private EditText editEmvc;
    private Button buttonSubmit;
    private ImageView progressSubmit;

    public String mEmail;
    public String mPassword;
    public String mToken;

    public static EmvcFragment newInstance() {
        return new EmvcFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.emvc, container, false);

        editEmvc = view.findViewById(R.id.editEmvc);
        buttonSubmit = view.findViewById(R.id.buttonSubmit);
        progressSubmit = view.findViewById(R.id.progressSubmit);

        progressSubmit.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.VISIBLE);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed before submitting, e.g. " 1234 " becomes
                // "1234".
                String value = editEmvc.getText().toString().trim();

                Submit(value);
            }
        });

        return view;
    }

    public void Refresh()
    {
        View view = getView();
        if (view != null) {
            // Undoes each change Submit makes to the input, spinner and button. The typed code is
            // kept unless the node is already logged in, so after a failed attempt the user can
            // edit it.
            editEmvc.setEnabled(true);
            editEmvc.setInputType(InputType.TYPE_CLASS_TEXT);
            editEmvc.setFocusable(true);
            editEmvc.setFocusableInTouchMode(true);

            progressSubmit.clearAnimation();
            progressSubmit.setVisibility(View.GONE);

            buttonSubmit.setVisibility(View.VISIBLE);

            if (Model.instance().IsNodeLogged())
                editEmvc.setText("");
        }
    }

    private void Submit(String code)
    {
        editEmvc.setEnabled(false);
        editEmvc.setInputType(InputType.TYPE_NULL);
        editEmvc.setFocusable(false);

        buttonSubmit.setVisibility(View.GONE);

        progressSubmit.setVisibility(View.VISIBLE);

        Animation rotation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.progress_white);
        progressSubmit.startAnimation(rotation);

        // The email login runs only when both email and password are non-empty; for example, email
        // "a", password "b" and token "" attempt the email login alone. A true result keeps the
        // locked state until someone calls Refresh.
        if (!mEmail.isEmpty() && !mPassword.isEmpty()) {
            if (!Controller.instance().LoginComputerByEmail(mEmail, mPassword, code)) {
                // Returning here stops the token attempt after a failed email login.
                Refresh();
                return;
            }
        }

        if (!mToken.isEmpty())
            if (!Controller.instance().LoginComputerByToken(mToken, code))
                Refresh();
    }
}
