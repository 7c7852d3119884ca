/*
 * Onboarding screen where the user enters a license key and the app finds the environment that
 * accepts it. An input filter and a text watcher together keep the key to at most 20 letters or
 * digits, shown in upper-case groups of five joined by dashes. On activation, a background task
 * tries each configured environment's APOS tenant endpoint in turn. The first positive tenant ID
 * is stored in DbAPI.Parameters along with that URL and the key. The result comes back on the main
 * thread and either shakes the field with an error or plays a success animation that then replaces
 * the task with MainActivity.
 */
package no.obsavik.mobile.pos.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.auth.AuthenticationUsernamePasswordRequest;
import no.obsavik.mobile.pos.data.cfg.Config;
import no.obsavik.mobile.pos.data.cfg.Environment;
import no.obsavik.mobile.pos.data.cfg.Params;
import no.obsavik.mobile.pos.data.cfg.Service;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.EnvironmentMode;
import no.obsavik.mobile.pos.network.NullOnEmptyConverterFactory;
import no.obsavik.mobile.pos.network.service.PublicService;
import no.obsavik.mobile.pos.ui.utils.TypefaceUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * onCreate must run initializeHttpClient before the user can activate, because validateLicense
 * uses the service built there.
 */
public class OnboardingActivity extends AppCompatActivity {
    private TextInputLayout licenseInputLayout;
    private TextInputEditText licenseInput;
    private Button activateButton;
    private AlertDialog successDialog;
    /**
     * Matches every character that is not an ASCII letter or digit; the paste path deletes each
     * match.
     */
    private static final Pattern VALID_CHARS = Pattern.compile("[^a-zA-Z0-9]");
    /**
     * Built once per activity in initializeHttpClient and used from the io thread in
     * validateLicense.
     */
    private PublicService service;
    private OkHttpClient client;
    /**
     * Progress dialog shown while the tenant lookup runs; startMainActivity dismisses it and sets
     * it to null.
     */
    private SweetAlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtils.overrideFonts(this);
        setContentView(R.layout.activity_onboarding);
        initializeViews();
        setupClickListeners();
        initializeHttpClient();
    }

    private void initializeViews() {
        licenseInputLayout = findViewById(R.id.licenseInputLayout);
        licenseInput = findViewById(R.id.licenseInput);
        activateButton = findViewById(R.id.activateButton);

        // Checks keystrokes: a single character is rejected if it is not a letter or digit, or if
        // it would push the key past 20 characters, with dashes not counted.
        InputFilter licenseFormatFilter = (source, start, end, dest, dstart, dend) -> {
            int insertLength = end - start;

            // Inserts of more than one character, such as pastes or the watcher's own setText,
            // pass unchanged and are cleaned by LicenseTextWatcher instead.
            if (insertLength > 1) {
                return null;
            }
            for (int i = start; i < end; i++) {
                // Character.isLetterOrDigit also accepts non-ASCII letters and digits when typed
                // one at a time; only the paste path limits input to ASCII.
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }

            // Example: dest "ABCDE-FGHIJ" becomes "ABCDEFGHIJ", 10 characters; typing one more
            // gives 11, which is allowed. At 20 characters the next keystroke is rejected.
            String updated = dest.toString().replace("-", "");
            int totalLength = updated.length() + insertLength;
            if (totalLength > 20) {
                return "";
            }
            return null;
        };

        // Filters run in array order, so the length and character check sees the text before
        // AllCaps upper-cases it.
        licenseInput.setFilters(new InputFilter[]{
                licenseFormatFilter,
                new InputFilter.AllCaps()
        });

        licenseInput.addTextChangedListener(new LicenseTextWatcher(licenseInput));

        // Forces the paste item to show in the text-selection menu; returning true lets the action
        // mode start.
        licenseInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuItem pasteItem = menu.findItem(android.R.id.paste);
                if (pasteItem != null) {
                    pasteItem.setVisible(true);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed on prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Created once here so validateLicense can show it and the result handler can cancel it.
        mDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mDialog.getProgressHelper().setBarColor(Color.parseColor("#036CB7"));
        mDialog.setTitleText("Please wait");
        mDialog.setCancelable(false);
    }

    private void setupClickListeners() {
        activateButton.setOnClickListener(v -> validateLicense());
    }

    private void initializeHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // Body-level logging prints full requests and responses, including the license key,
        // through L::d; it is added only for debug builds or TEST mode.
        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode==EnvironmentMode.TEST) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor(L::d);
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addNetworkInterceptor(logger);
        }

        client = httpClientBuilder.build();

        // Retrofit needs a base URL. The tenant lookup passes each environment's full URL on every
        // call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://pos.example")
                .client(client)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(Json.INSTANCE.gson()))
                .build();

        service = retrofit.create(PublicService.class);
    }

    /**
     * Reformats the field after each edit so it reads as groups of five characters joined by
     * dashes.
     */
    class LicenseTextWatcher implements TextWatcher {
        private EditText editText;
        /**
         * setText below triggers afterTextChanged again; this flag makes that nested call return
         * at once.
         */
        private boolean isFormatting;
        private boolean isPasting;

        public LicenseTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Sets isPasting when more than one character arrived in a single change, which selects
         * the full cleanup path in afterTextChanged.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detect paste operation
            isPasting = count > 1;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFormatting) {
                return; // Prevent recursive calls
            }

            isFormatting = true;

            String rawText;

            if (isPasting) {
                // Process the entire text when pasting
                String text = s.toString();
                // Remove invalid characters
                Matcher matcher = VALID_CHARS.matcher(text);
                // Example: pasting "ab-12 cd" leaves "AB12CD" once the dash and space are removed
                // and the text is upper-cased.
                text = matcher.replaceAll("").toUpperCase();

                // Limit to 20 characters
                if (text.length() > 20) {
                    text = text.substring(0, 20);
                }

                rawText = text;
            } else {
                // Typing/backspace
                String text = s.toString().replace("-", "").toUpperCase();
                // Typed characters already passed the input filter, so only the old dashes need to
                // be removed before regrouping.
                rawText = text;
            }

            // Build the formatted text
            StringBuilder formatted = new StringBuilder();
            // Adds a dash after every fifth character except the last. "ABCDEFGHIJ" becomes
            // "ABCDE-FGHIJ", with no trailing dash; 20 characters give 23 with three dashes.
            for (int i = 0; i < rawText.length(); i++) {
                formatted.append(rawText.charAt(i));
                if ((i + 1) % 5 == 0 && i != rawText.length() - 1) {
                    formatted.append('-');
                }
            }

            // Update the text and adjust the cursor position
            if (!s.toString().equals(formatted.toString())) {
                // Runs only when the formatting changed something. setText re-enters the input
                // filter, which lets the multi-character text through, and re-enters this watcher,
                // which the isFormatting flag stops.
                editText.setText(formatted.toString());
                // Puts the cursor at the end of the reformatted text; 23 is the length of a full
                // 20-character key with three dashes.
                int cursorPosition = Math.min(formatted.length(), 23); // Assuming max length with dashes
                editText.setSelection(cursorPosition);
            }

            isFormatting = false;
            isPasting = false; // Reset paste flag
        }
    }

    private void validateLicense() {
        String enteredLicense = licenseInput.getText().toString().trim();

        // The trimmed key is checked only for emptiness here; whether it is valid is left to the
        // server.
        if (enteredLicense.isEmpty()) {
            showLicenseError("Please enter your license key");
            return;
        }

        Config config = ObsavikPOSApplication.getConfig();

        // Without loaded environments the method returns silently: no dialog and no error message.
        if (config == null || config.getEnvironments() == null) {
            return;
        }

        mDialog.show();

        final AuthenticationUsernamePasswordRequest authenticationUsernamePasswordRequestForIsValidLicense = new AuthenticationUsernamePasswordRequest();
        authenticationUsernamePasswordRequestForIsValidLicense.setLicense(enteredLicense);

        // The environment loop runs on an io thread because each execute() blocks; the single
        // result is delivered to the observer on the main thread.
        Observable.<Long>create(subscriber -> {
            Long tenantID = null;
            // Environments are tried in the map's key order, and the loop stops at the first one
            // that returns a positive tenant ID.
            for (Long id : config.getEnvironments().keySet()) {
                Environment environment = config.getEnvironments().get(id);
                if (environment == null) {
                    continue;
                }
                // Use APOS service
                Params params = environment.getServices().get(Service.APOS.id());
                if (params == null) {
                    // An environment without an APOS entry is skipped and the next one is tried.
                    continue;
                }
                try {
                    // Use the service for getting tenant
                    String tenantURL = params.getUrl() + "/api/security/auth/tenant";
                    Response response = service.getTenant(tenantURL, authenticationUsernamePasswordRequestForIsValidLicense).execute();
                    if (response.isSuccessful()) {
                        // The response body is cast to Long; a non-Long body throws
                        // ClassCastException, which the catch below logs like any other failure.
                        tenantID = (Long) response.body();
                    }
                } catch (Exception e) {
                    // A failure in one environment is only logged, and the loop moves on to the
                    // next.
                    L.e(e);
                }

                if (tenantID != null && tenantID > 0) {
                    final Params finalParams = params;
                    // The tenant ID, that environment's URL and the key are saved on the io thread
                    // before the result is emitted, so they are stored by the time success shows.
                    DbAPI.Parameters.putString("CHAIN_ID", String.valueOf(tenantID));
                    DbAPI.Parameters.putString("BASE_URL", finalParams.getUrl());
                    DbAPI.Parameters.putString("LICENSE", enteredLicense);
                    break;
                }
            }
            // Emits null when no environment gave a positive ID; onNext treats that as an invalid
            // key.
            subscriber.onNext(tenantID);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                    }

                    @Override
                    public void onNext(Long identifier) {
                        mDialog.cancel();
                        // Zero, negative or null IDs all count as an invalid license.
                        boolean result = identifier != null && identifier > 0;
                        if (result) {
                            showLicenseSuccess();
                        } else {
                            String errorMessage = "Invalid license key. Please check and try again.";
                            showLicenseError(errorMessage);
                        }
                    }
                });
    }

    private void showLicenseError(String message) {
        licenseInputLayout.setError(message);

        // Shakes the field sideways with shrinking offsets, 25, 15, 6 pixels, and ends back at 0
        // over 600 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(licenseInputLayout,
                "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(600);
        animator.start();
    }

    /**
     * Clears any error and fades out the input and button. It then shows a dialog with only the
     * success animation visible, and opens MainActivity when that animation ends.
     */
    private void showLicenseSuccess() {
        licenseInputLayout.setError(null);

        licenseInputLayout.animate().alpha(0f).setDuration(300).start();
        activateButton.animate().alpha(0f).setDuration(300).start();

        View customView = getLayoutInflater().inflate(R.layout.dialog_success_failure, null);
        LottieAnimationView lavSuccess = customView.findViewById(R.id.v_success);
        LottieAnimationView lavFailure = customView.findViewById(R.id.v_failed);

        successDialog = new AlertDialog.Builder(this, R.style.TransparentDialogTheme)
                .setView(customView)
                .show();

        lavFailure.setVisibility(View.GONE);
        lavSuccess.setVisibility(View.VISIBLE);
        lavSuccess.playAnimation();
        lavSuccess.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startMainActivity();
            }
        });
    }

    /**
     * Both dialogs are dismissed before finish() so no dialog window outlives the activity.
     */
    private void startMainActivity() {
        // Dismiss the dialog properly
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (successDialog != null) {
            successDialog.dismiss();
            successDialog = null;
        }

        Intent intent = new Intent(ObsavikPOSApplication.getContext(), MainActivity.class);
        // The application context has no task of its own, so NEW_TASK is needed; CLEAR_TASK
        // removes this activity's task so Back cannot return to onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ObsavikPOSApplication.getContext().startActivity(intent);
        finish();
    }
}
