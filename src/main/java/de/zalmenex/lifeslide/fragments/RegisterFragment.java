/*
 * Registration screen that validates a sign-up form and posts it to the user endpoint.
 * onCreateView inflates the layout, builds an ApiClient, binds the views and pre-fills the
 * referral field from the login preferences. The sign-in click checks the fields, builds a JSON
 * body and sends it; callbacks keyed by status either leave the screen on success or restore the
 * button and show a message. The terms and privacy labels open their URLs in a browser, and the
 * help area shows a showcase overlay whose display and dismissal are reported to the host. The
 * host activity must implement ResultCallbacks and ShowcaseCallbacks, because both are reached by
 * casting it.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.core.DeviceIdStore;
import de.zalmenex.lifeslide.core.EmailValidator;
import de.zalmenex.lifeslide.core.ToastHelper;
import de.zalmenex.lifeslide.core.ViewUtils;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.ResultCode;
import http.requests.ApiPostRequest;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.simple.JSONObject;

public final class RegisterFragment extends Fragment {

  /**
   * Host activity used for toasts, button state and the callback casts; it is read again in
   * onResume.
   */
  Activity activity;
  private ApiClient api;

  RelativeLayout helpLayout;
  FancyButton signInButton;
  private EditText emailField;
  private EditText referField;
  private EditText usernameField;
  private EditText passwordField;
  private EditText retypePasswordField;
  private ImageView referralIcon;
  private TextView termsText;
  private TextView privacyText;

  @Override
  public final View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.fragment_register, container,
        false);

    this.activity = getActivity();
    this.api = ApiClient.create(this.activity, "https://api.registration.example/");

    this.signInButton = view.findViewById(R.id.signin);
    this.emailField = view.findViewById(R.id.email);
    this.referField = view.findViewById(R.id.refer);
    this.usernameField = view.findViewById(R.id.username);
    this.passwordField = view.findViewById(R.id.password);
    this.retypePasswordField = view.findViewById(R.id.rpassword);
    this.helpLayout = view.findViewById(R.id.help);
    this.referralIcon = view.findViewById(R.id.ref);
    this.termsText = view.findViewById(R.id.terms);
    this.privacyText = view.findViewById(R.id.privacy);

    final SharedPreferences preferences = getContext().
        getSharedPreferences("LifeSlideLoginPreferences",
            Context.MODE_PRIVATE);

    // The empty-string default leaves the field blank when nothing was stored under
    // LOGIN_CREDENTIALS_REFERRED.
    this.referField.setText(preferences
        .getString("LOGIN_CREDENTIALS_REFERRED", ""));

    this.signInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The checks run in a fixed order: username, password, retype, match, email present, email
        // format. The first failure shows its toast and returns before any request is built. For
        // example, a filled username with an empty password gives only the password-mandatory
        // toast.
        if (usernameField.getText().toString().isEmpty()) {
          ToastHelper.showToast(activity,
              R.string.register_fragment_username_mandatory);
          return;
        }

        if (passwordField.getText().toString().isEmpty()) {
          ToastHelper.showToast(activity,
              R.string.register_fragment_password_mandatory);
          return;
        }

        if (retypePasswordField.getText().toString().isEmpty()) {
          ToastHelper.showToast(activity,
              R.string.register_fragment_retype_password_mandatory);
          return;
        }

        // The raw texts are compared, so "abc" and "abc " count as different and block submission.
        if (!passwordField.getText().toString()
            .equals(retypePasswordField.getText().toString())) {
          ToastHelper.showToast(
              activity,
              R.string.register_fragment_password_must_be_equals);
          return;
        }

        if (emailField.getText().toString().isEmpty()) {
          ToastHelper.
              showToast(
                  activity,
                  R.string.register_fragment_email_mandatory
              );
          return;
        }

        // matches() requires the whole string to fit EmailValidator.pattern, not just a part of
        // it.
        if (EmailValidator.pattern
            .matcher(emailField.getText().toString()).
            matches() == false) {
          ToastHelper.showToast(activity,
              R.string.register_fragment_invalid_email);
          return;
        }

        // Passes false with the processing label; every response callback except the 201 one
        // passes true with the sign-in label to restore the button.
        ViewUtils.setButtonState(activity, signInButton,
            false,
            getString(R.string.fragment_register_processing));

        final JSONObject jsonBuilder = new JSONObject();

        jsonBuilder.put("username",
            usernameField.getText().toString());

        jsonBuilder.put("password",
            passwordField.getText().toString());

        jsonBuilder.put("email",
            emailField.getText().toString());

        // The referred key is always sent, even when the field is empty.
        jsonBuilder.put("referred",
            referField.getText().toString());

        // The fcm key is added only when LifeSlideFCMPreferences holds FCM_TOKEN; otherwise the
        // body has no fcm key at all.
        if(getContext().getSharedPreferences("LifeSlideFCMPreferences", Context.MODE_PRIVATE)
                .getString("FCM_TOKEN", null) != null){
            jsonBuilder.put("fcm", getContext()
                    .getSharedPreferences("LifeSlideFCMPreferences", Context.MODE_PRIVATE)
                    .getString("FCM_TOKEN", null));
        }

        if(DeviceIdStore.uniqueId != null){
          jsonBuilder.put("unique", DeviceIdStore.uniqueId);
        }

        // The body is turned into a string here, so later edits to the fields do not change this
        // request.
        final ApiPostRequest apiRequest = new ApiPostRequest
            ("/users/", jsonBuilder.toJSONString());

        // On 201 the toast asks the user to verify the account and the back stack is popped, which
        // leaves this screen; the button is not re-enabled on this path.
        apiRequest.addCallback(201, new ResponseCallback() {
          @Override
          public void onResponse(final ApiResponse response) {
            ToastHelper.showToast(activity,
                R.string.register_verify_account);

            ((AppCompatActivity)
                activity).getSupportFragmentManager().popBackStack();
          }
        });

        // Both 404 and 409 restore the button and show their own message, so the user can correct
        // the form and tap again.
        apiRequest.addCallback(404, new ResponseCallback() {
          @Override
          public void onResponse(final ApiResponse response) {
            ViewUtils.setButtonState(activity, signInButton, true,
                getString(R.string.fragment_register_sign_in));
            ToastHelper.showToast(activity,
                R.string.register_fragment_referral_not_found);
          }
        });

        apiRequest.addCallback(409, new ResponseCallback() {
          @Override
          public void onResponse(final ApiResponse response) {
            ViewUtils.setButtonState(activity, signInButton, true,
                getString(R.string.fragment_register_sign_in));
            ToastHelper.showToast(activity,
                R.string.register_fragment_username_or_email_already_exists);
          }
        });

        // The toast is posted to the UI thread and shows only when response.statusCode is -1, while
        // onRefresh runs on whichever thread delivers this callback. The button is enabled again.
        apiRequest.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
          @Override
          public void onResponse(final ApiResponse response)
              throws Exception {

            ViewUtils.setButtonState(activity, signInButton, true,
                getString(R.string.fragment_register_sign_in));
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {

                if (response.statusCode == -1) {
                  ToastHelper.showToast(activity,
                      R.string.generic_an_error_ocurred);
                }

              }
            });
            ((ResultCallbacks) activity).onRefresh();

          }
        });

        // Registered under ResultCode.OTHERWISE; it restores the button and shows the generic
        // retry message.
        apiRequest.addCallback(ResultCode.OTHERWISE,
            new ResponseCallback() {
              @Override
              public void onResponse(final ApiResponse response) {
                ViewUtils.setButtonState(activity, signInButton, true,
                    getString(R.string.fragment_register_sign_in));
                ToastHelper.showToast(activity,
                    R.string
                        .register_fragment_an_error_ocurred_please_try_again);
              }
            });


        api.execute(apiRequest, false);
      }
    });

      this.termsText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {

              final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                      Uri.parse(getString(R.string.terms_and_conditions_url)));
              startActivity(browserIntent);

          }
      });

      this.privacyText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {

              // If startActivity throws, for example when no app handles the view intent, the
              // exception is printed and the tap has no further effect.
              try {

                  final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                          Uri.parse(getString(R.string.privacy_policy_url)));
                  startActivity(browserIntent);

              } catch (final Exception e) {

                  e.printStackTrace();

              }

          }
      });

    // The colour is resolved once, when the view is created, and captured by the help listener.
    // Every showcase then uses the theme's showcase_mask value from that moment.
    final TypedValue maskColor = new TypedValue();
    this.activity.getTheme()
        .resolveAttribute(R.attr.showcase_mask, maskColor, true);

    this.helpLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            // singleUse gets the current time in milliseconds as its key, so each tap uses a new
            // key and the overlay shows again instead of being skipped as already seen.
            new MaterialShowcaseView.Builder(activity)
                .setTarget(helpLayout)
                .withRectangleShape()
                .setMaskColour(maskColor.data)
                .setDismissOnTouch(true)
                .setDismissText(getString(R.string.showcase_got_it))
                .setContentText(getString(R.string.showcase_fragment_register_1))
                .singleUse(Long.toString(System.currentTimeMillis()))
                .setListener(new IShowcaseListener() {
                  // Display is reported as onShowcaseCompleted and dismissal as onShowcaseSkipped
                  // on the host activity.
                  @Override
                  public void onShowcaseDisplayed() {
                    ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                  }

                  @Override
                  public void onShowcaseDismissed() {
                    ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                  }

                })
                .show();

          }
        });

      }
    });

    return view;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Reads the host again so toasts and callbacks after a resume go to the current activity.
    this.activity = getActivity();
  }

    /**
     * The body is empty, so this fragment puts nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }
}
