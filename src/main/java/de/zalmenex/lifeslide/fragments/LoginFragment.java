/*
 * Signs a user in against the session endpoint and hands over to the permissions screen once the
 * account is confirmed. onCreateView first reads the login preferences. A stored account ID goes
 * straight to finishLogin, a stored user with a session is re-checked through verifySession, and a
 * stored user with only a password goes through login; otherwise the form is built. login posts
 * the credentials, stores the returned session in place of the password, then calls verifySession,
 * whose 200 handler writes the account details and calls finishLogin. All callbacks share the
 * activity, apiClient and signInButton fields, and finishLogin ends the hosting activity.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.LoginActivity;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.core.ToastHelper;
import de.zalmenex.lifeslide.core.ViewUtils;
import de.zalmenex.lifeslide.callbacks.ActionListener;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.interceptors.RequestInterceptor;
import http.interceptors.SessionInterceptor;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;
import http.types.ResultCode;
import org.json.simple.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

public final class LoginFragment extends Fragment implements ActionListener {
    /**
     * Restores a stored login or builds the login form
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account ID key is written only by the 200 handler of verifySession, so its presence
        // means a full login already completed and no request is sent. The layout below is still
        // inflated and returned on this path.
        if (getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", null) != null) {
            finishLogin();
        } else if (getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", null) != null &&
                (getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_PWD", null) != null ||
                        getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_SESSION", null) != null)) {
            // A session wins over a password. With user, password and session all stored, the
            // session is verified; only a user with a password and no session triggers a fresh
            // login.
            if (getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_SESSION", null) == null) {
                login(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", null),
                        getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_PWD", null));
            } else {
                verifySession();
            }
        }

        // Layout
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        activity = getActivity();
        // Every request in this class fetches the client again with the same base URL before
        // executing, so this assignment is not the only source of apiClient.
        apiClient = ApiClient.getInstance(activity, "https://api.backend.example/");

        // Find views
        usernameField = (EditText) rootView.findViewById(R.id.username);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        registerLayout = (LinearLayout) rootView.findViewById(R.id.register);
        forgotLayout = (LinearLayout) rootView.findViewById(R.id.forgot);
        signInButton = (FancyButton) rootView.findViewById(R.id.signin);

        // Tint the input fields
        usernameField.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        passwordField.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        // Click listeners
        registerLayout.setOnClickListener(registerClickListener);
        forgotLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Opens the restore address from the string
                                                // resources in whichever app handles VIEW intents
                                                // for it.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.password_restore_url)));
                                                startActivity(intent);
                                            }
                                        }
        );
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; otherwise only a hint toast appears and nothing
                // is sent. The button is disabled with the processing label first, and the failure
                // callbacks of login and verifySession switch it back to the log-in label.
                if (!usernameField.getText().toString().isEmpty() && !passwordField.getText().toString().isEmpty()) {
                    ViewUtils.setButtonState(activity, signInButton, false, getString(R.string.fragment_login_processing));
                    login(usernameField.getText().toString(), passwordField.getText().toString());
                } else {
                    ToastHelper.showToast(activity, R.string.login_fragment_proive_an_username_and_password);
                }
            }
        });

        return rootView;
    }

    /**
     * This method is called if a user wants to create a new account
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        // Puts the registration fragment into fragment_frame, tagged with its class name and
        // pushed on the back stack so Back returns to this form. The cast requires the host to be
        // an AppCompatActivity.
        public void onClick(View v) {
            // Show fragment
            Fragment fragment = new RegisterFragment();
            ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_fade_in, R.anim.fragment_fade_out)
                    .replace(R.id.fragment_frame, fragment, fragment.getClass().getSimpleName()).addToBackStack(null)
                    .commit();
        }
    };

    /**
     * The activity which shows this fragment
     */
    private Activity activity;

    /**
     * An used api client object
     */
    private ApiClient apiClient;

    /**
     * The login edit text views
     */
    private EditText usernameField;
    private EditText passwordField;

    /**
     * The view buttons
     */
    private LinearLayout registerLayout;
    private LinearLayout forgotLayout;
    /**
     * Disabled while a login runs and re-enabled by every failure handler below.
     */
    private FancyButton signInButton;

    /**
     * The login method core, handles the login with the API
     *
     * @param username The username/email of the account
     * @param password The password of the account
     */
    private void login(final String username, final String password) {
        // The body is a JSON object with two string fields, for example
        // {"username":"anna","password":"pw1"}, serialized by json-simple.
        JSONObject requestBuilder = new JSONObject();
        requestBuilder.put("username", username);
        requestBuilder.put("password", password);

        ApiPostRequest request = new ApiPostRequest("/session/", requestBuilder.toJSONString());
        // A 201 reply must carry a JSON object with session and username strings. A body that does
        // not parse ends in the catch, which only prints the stack trace.
        request.addCallback(201, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    Map data = (Map) new org.json.simple.parser.JSONParser().parse(response.body);

                    // Save data: the session the server gave, not the password
                    PreferenceEditors.getLoginEditor(getContext()).putString("LOGIN_CREDENTIALS_USER", username).putString("LOGIN_CREDENTIALS_SESSION", (String) data.get("session")).remove("LOGIN_CREDENTIALS_PWD").commit();
                    // account_username takes the username the server returned, which can differ
                    // from the text typed into the field.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("account_username", (String) data.get("username")).commit();

                    // New client with interceptors
                    apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");
                    // Interceptors are added in this order to the re-fetched client, and the
                    // session interceptor gets the session string from this reply.
                    apiClient.addInterceptor(new RequestInterceptor());
                    apiClient.addInterceptor(new AuthInterceptor(getContext()));
                    apiClient.addInterceptor(new SessionInterceptor((String) data.get("session"), "YOUR_HTTPBASIC_PASSWORD"));

                    // Update shared preferences
                    verifySession();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // On 403 the stored ID, user, password and email are cleared from both preference files,
        // so the next onCreateView shows the form instead of retrying. The button is then
        // re-enabled.
        request.addCallback(403, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ToastHelper.showToast(activity, R.string.login_fragment_incorrect_username_or_password);

                // Update shared preferences
                PreferenceEditors.getLoginEditor(getContext())
                        .remove("LOGIN_CREDENTIALS_ID").remove("LOGIN_CREDENTIALS_USER").remove("LOGIN_CREDENTIALS_PWD").remove("LOGIN_CREDENTIALS_EMAIL")
                        .commit();
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .remove("account_username").remove("account_email").remove("account_password")
                        .commit();

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });
        // Any other outcome shows a generic error and re-enables the button, leaving stored data
        // untouched.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ToastHelper.showToast(activity, R.string.login_fragment_an_error_ocurred);

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });
        // A failed connection also keeps stored data and only asks the user to check the network.
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ToastHelper.showToast(activity, R.string.login_fragment_please_check_your_internet_connection);

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });

        // login fetches the client itself, so it also works when onCreateView calls it before the
        // field is assigned.
        apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");
        apiClient.execute(request, false);
    }

    /**
     * Verifies a session
     */
    private void verifySession() {
        // Only a path is given and no body. The 200 handler expects a JSON object with id,
        // username and email strings.
        ApiRequest request = new ApiRequest("/session/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // id, user, email and an empty referred value are committed one key at a time.
                    // The stored ID is what onCreateView checks to skip login on the next start.
                    Map data = (Map) new org.json.simple.parser.JSONParser().parse(response.body);

                    // Update shared preferences
                    PreferenceEditors.getLoginEditor(getContext()).putString("LOGIN_CREDENTIALS_ID", (String) data.get("id")).commit();
                    PreferenceEditors.getLoginEditor(getContext()).putString("LOGIN_CREDENTIALS_USER", (String) data.get("username")).commit();
                    PreferenceEditors.getLoginEditor(getContext()).putString("LOGIN_CREDENTIALS_EMAIL", (String) data.get("email")).commit();
                    PreferenceEditors.getLoginEditor(getContext()).putString("LOGIN_CREDENTIALS_REFERRED", "").commit();

                    // account_password is removed from the default preferences so that no password
                    // remains there after a verified session.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("account_username", (String) data.get("username"))
                            .putString("account_email", (String) data.get("email"))
                            .remove("account_password")
                            .commit();

                    // Called only after every commit above, so the next screen can read the stored
                    // account data.
                    finishLogin();
                } catch (Exception ex) {
                    // A parse or cast failure re-enables the button and shows the generic error
                    // instead of moving on.
                    ex.printStackTrace();
                    ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
                    ToastHelper.showToast(activity, R.string.login_fragment_an_error_ocurred);
                }
            }
        });
        // Statuses 410, 412 and 423 each show their own message and re-enable the button, keeping
        // the stored session.
        request.addCallback(410, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) throws Exception {
                ToastHelper.showToast(activity, R.string.fragment_login_inactive);

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });
        request.addCallback(412, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ToastHelper.showToast(activity, R.string.login_review_email);

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });
        request.addCallback(423, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) throws Exception {
                ToastHelper.showToast(activity, R.string.fragment_login_banned);

                // Button
                ViewUtils.setButtonState(activity, signInButton, true, getString(R.string.fragment_login_log_in));
            }
        });
        // Any other reply drops the stored session and restarts LoginActivity. The new
        // onCreateView then tries the stored password or shows the form. finish is called on the
        // activity field, so it must be set when this runs.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Remove session
                PreferenceEditors.getLoginEditor(getContext()).remove("LOGIN_CREDENTIALS_SESSION").commit();

                // Start activity
                startActivity(new Intent(getContext(), LoginActivity.class));
                activity.finish();
            }
        });

        // Called from onCreateView before the client is set up
        if (apiClient == null) {
            apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");
        }
        apiClient.execute(request, false);
    }

    /**
     * Finish the login sequence and fallback into the main activity
     */
    private void finishLogin() {
        // API client
        apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");
        // These interceptors are added on every path that reaches finishLogin, including a stored
        // account ID where login never ran.
        apiClient.addInterceptor(new RequestInterceptor());
        apiClient.addInterceptor(new AuthInterceptor(getContext()));

        // Show main fragment
        startActivity(new Intent(getContext(), RequestPermissionsActivity.class));
        // getActivity returns null once the fragment is detached, which can happen before a late
        // callback arrives, so finish is guarded.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * This method is called by the activity. Fills in a username passed with the activity's intent
     */
    @Override
    public void onAction() {
        // Get data from bundle if passed
        Bundle data = activity.getIntent().getExtras();
        // The activity passes a URL-encoded username extra. For example, jo%2Bdoe decodes to
        // jo+doe, is put in the field, and focus moves to the password.
        if (data != null) {
            String username = data.getString("username");
            if (username != null) {
                try {
                    usernameField.setText(URLDecoder.decode(username, "UTF-8"));
                    passwordField.requestFocus();

                    // Show message that the user need to verify
                    ToastHelper.showToast(activity, R.string.fragment_login_email_verification);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch only
                    // prints the trace.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps no state
     *
     * @param outState A bundle with the states
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Refreshes the reference to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing the field lets callbacks that arrive after a resume use the current host.
        activity = getActivity();
    }
}
