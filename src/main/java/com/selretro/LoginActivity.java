/*
 * Runs a two-step phone login: the user types a 10-character mobile number, the activity posts a
 * hashed form of it as a "login" request, and a true "status" reply switches the screen to a PIN
 * keyboard with a 30-second resend countdown. The PIN is posted as an "otp" request, whether typed
 * or filled in from an SMS caught by the SMS Retriever receiver. Request codes 1 and 2 route both
 * replies through Response. A successful OTP reply stores the returned session in SqLite and
 * replaces the whole task with SynchronizeActivity. The mobile field must be set before login() or
 * otp() runs.
 */
package com.selretro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.selretro.core.Data;
import com.selretro.core.KeyBoard;
import com.selretro.core.Login;
import com.selretro.core.SqLite;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements WebRequest.WebRequestListener, PwdSmsReceiver.OnReceiveSMS {

    private KeyBoard keyBoard;
    /**
     * Set only from the arrow click once the entry is exactly 10 characters; the resend path and
     * otp() reuse it.
     */
    private String mobile;
    private PwdSmsReceiver pwdSmsReceiver;
    private FrameLayout fragmentLayout;
    private TextView textViewTitle;
    private TextView textViewRequest;
    /**
     * Held so a restart or onDestroy can cancel the running countdown before it touches the views
     * again.
     */
    private CountDownTimer countDownTimer;
    private Space space;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText editTextMobile = findViewById(R.id.editTextMobile);
        final ImageView imageViewRight = findViewById(R.id.imageViewRight);
        fragmentLayout = findViewById(R.id.fragmentLayout);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewRequest = findViewById(R.id.textViewRequest);
        space = findViewById(R.id.space);
        // The tag is written by startCounter: the remaining seconds while counting, then -1 once
        // it finishes. A tap therefore resends only after the countdown ends; tapping with 12 s
        // left just shows "Please wait 12".
        textViewRequest.setOnClickListener(v -> {
            int i = (int) v.getTag();
            if (i == -1) {
                login();
            } else {
                Toast.makeText(this, String.format(Locale.UK, "Please wait %d", i), Toast.LENGTH_LONG).show();
            }
        });
        keyBoard = findViewById(R.id.keyBoard);
        // A completed PIN from the custom keyboard, typed or set by onReceivedSMS, goes straight
        // to the otp request.
        keyBoard.setPinListener((keyBoard, pin) -> otp(pin));
        editTextMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 10 characters hides the soft keyboard and grows the arrow over one
                // second; any other length shrinks it back.
                if (editTextMobile.getText().toString().length() == 10) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editTextMobile.getWindowToken(), 0);
                    }
                    imageViewRight.animate().scaleX(1).setDuration(1000);
                } else {
                    imageViewRight.animate().scaleX(0).setDuration(1000);
                }
            }
        });
        imageViewRight.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editTextMobile.getWindowToken(), 0);
            }
            String number = editTextMobile.getText().toString();
            // Only a 10-character entry is stored into mobile and sent; anything else shows a
            // toast and sends no request.
            if (number.length() != 10) {
                Toast.makeText(LoginActivity.this, "Please Enter Correct Mobile Number", Toast.LENGTH_SHORT).show();
            } else {
                mobile = number;
                login();
            }

        });
        // The SMS listener starts at creation, before any OTP is requested, so a reply to the
        // first login request can already be caught.
        showMobile();
        startSMSListener();
    }

    /**
     * Registers the receiver for SMS_RETRIEVED_ACTION before starting the retriever so no
     * broadcast is missed. Any exception is only printed, which leaves manual PIN entry as the
     * only path.
     */
    private void startSMSListener() {
        try {
            pwdSmsReceiver = new PwdSmsReceiver();
            pwdSmsReceiver.setOnReceiveSMS(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            this.registerReceiver(pwdSmsReceiver, intentFilter);
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(aVoid -> {
                //successfully started retriever, expect broadcast intent
            });
            task.addOnFailureListener(e -> {
                // Failed to start retriever
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMobile() {
        fragmentLayout.setVisibility(View.VISIBLE);
        space.setVisibility(View.VISIBLE);
        keyBoard.setVisibility(View.GONE);
        textViewRequest.setVisibility(View.GONE);
        textViewTitle.setText(R.string.please_enter_your_registered_mobile_number);
    }

    private void showOtp() {
        fragmentLayout.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        keyBoard.setVisibility(View.VISIBLE);
        textViewRequest.setVisibility(View.VISIBLE);
        // The title repeats the number so the user can see where the code was sent.
        textViewTitle.setText(String.format(Locale.UK, "%s %s", getString(R.string.please_enter_otp_send_on), mobile));
        startCounter();
    }

    /**
     * Cancels any earlier timer first, so pressing resend restarts the 30 s window instead of
     * running two timers. Each 1 s tick truncates to whole seconds, e.g. 12,400 ms left gives 12.
     */
    private void startCounter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int sec = (int) (millisUntilFinished / 1000);
                textViewRequest.setText(Util.html(String.format(Locale.UK, "<font color='red'>Please wait</font> <b>%d</b>", sec)));
                textViewRequest.setTag(sec);
            }

            @Override
            public void onFinish() {
                textViewRequest.setText(Util.html(String.format("<font color='blue'>%s</font>", getString(R.string.resent_otp))));
                // -1 is the value the click handler treats as "resend allowed".
                textViewRequest.setTag(-1);
            }
        };
        countDownTimer.start();
    }

    /**
     * Sends the mobile only as an MD5 of the number wrapped in a fixed pattern, never in raw form;
     * request code 1 marks the reply for Response.
     */
    private void login() {
        Data data = new Data();
        data.put("mobile", Util.md5(String.format("#$#%sPWD#", mobile)));
        new WebRequest(this, "login", data.toString(), getString(R.string.please_wait), 1);
    }

    private void otp(String otp) {
        Data data = new Data();
        data.put("mobile", Util.md5(String.format("#$#%sPWD#", mobile)));
        // The PIN is wrapped and hashed the same way as the mobile. Request code 2 separates this
        // reply from the login reply.
        data.put("otp", Util.md5(String.format("#$#%sPWD#", otp)));
        new WebRequest(this, "otp", data.toString(), getString(R.string.please_wait), 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views of a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
        // The null check avoids a second unregister after onReceivedSMS has already removed the
        // receiver, since unregistering a receiver twice throws.
        if (pwdSmsReceiver != null) {
            unregisterReceiver(pwdSmsReceiver);
            pwdSmsReceiver = null;
        }
    }

    @Override
    public void OnRunningWeb(int progress, int requestCode) {

    }

    @Override
    public void Response(String response, int requestCode) {
        // For the login reply, the message is shown whether or not status is true. Malformed JSON
        // shows the parse error and keeps the mobile screen.
        if (requestCode == 1) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optBoolean("status")) {
                    showOtp();
                }
                Util.show(this, object.optString("message"));
            } catch (JSONException e) {
                Util.show(this, e.getMessage());
            }
        } else if (requestCode == 2) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optBoolean("status")) {
                    keyBoard.showCorrectMessage();
                    SqLite sqLite = new SqLite(this);
                    // The trailing 0 is passed unchanged into the stored Login record.
                    sqLite.login(new Login(object.optString("sk"), object.optString("name"), object.optString("mobile"), 0));
                    Intent intent = new Intent(this, SynchronizeActivity.class);
                    intent.putExtra("FirstTime", true);
                    // The combined flags clear the back stack, so Back cannot return to this login
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
                } else {
                    keyBoard.showWrongMessage();
                }
                Util.show(this, object.optString("message"));
            } catch (JSONException e) {
                keyBoard.showWrongMessage();
                Util.show(this, e.getMessage());
            }

        }
    }

    @Override
    public void onReceivedSMS(String otp) {
        // A code arriving while the mobile screen is still shown is dropped. Either way the
        // receiver is removed after the first message, so only one SMS is handled per activity
        // instance.
        if (keyBoard.getVisibility() == View.VISIBLE) {
            keyBoard.setPin(otp);
        }
        if (pwdSmsReceiver != null) {
            unregisterReceiver(pwdSmsReceiver);
            pwdSmsReceiver = null;
        }
    }
}
