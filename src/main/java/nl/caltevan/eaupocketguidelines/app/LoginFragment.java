package nl.caltevan.eaupocketguidelines.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import nl.caltevan.eaupocketguidelines.app.http.EAUHttpClient;

import org.apache.http.Header;

public class LoginFragment extends DialogFragment {

    private static final String TAG = "EAU Login";
    private OnDidLoginListener mListener;

    /**
     * When we create the dialog, we inflate the special view we want, and
     * setup the on click listeners for the two buttons.
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_dialog,
                                                                                            null);
        setupOnClickListeners(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Used to set up the onclick listeners for the login and cancel buttons.
     * The login method is called when login is clicked, and it tries to login.
     * Cancel simply calls "dismiss()" to close the dialog.
     *
     * @param view
     */
    private void setupOnClickListeners(final LinearLayout view) {
        Button loginButton = (Button) view.findViewById(R.id.dialog_login_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(view);
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.dialog_login_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * If login is successful, notify the listener that the app is logged in and then
     * call this fragment's dismiss() method which closes the dialog.
     *  @param linearLayout
     */
    private void login(final LinearLayout linearLayout) {
        EditText usernameEditText = (EditText) linearLayout.findViewById(R.id.dialog_login_username);
        EditText passwordEditText = (EditText) linearLayout.findViewById(R.id.dialog_login_password);
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        EAUHttpClient.setupSSL();
        EAUHttpClient.setupBasicAuth();
        // the credentials go in the request body, not in the address that servers and proxies log
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        EAUHttpClient.post(EAUHttpClient.getAbsoluteUrl("userAuthentication.json"), true, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "login success");
                mListener.onDidLogin();
                dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "login failed: " + error.getLocalizedMessage());
                Toast.makeText(getActivity(), "login failed - " + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnDidLoginListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnDidLoginListener");
        }
    }

    public interface OnDidLoginListener {
        void onDidLogin();
    }
}
