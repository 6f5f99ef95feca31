/*
 * Changes the stored mobile number in two steps over WebRequest. First, a ten-digit number is
 * posted to "new-cug-check"; on a success status the screen switches to an OTP keypad whose
 * finished pin is posted to "new-cug-update". Replies come back through Response, where id 1 or 2
 * tells which step answered. A 30-second CountDownTimer controls when the code can be resent, and
 * an SMS Retriever broadcast receiver can fill the keypad on its own. After a successful update
 * the number is saved to SqLite and the dashboard restarts as a fresh task.
 */
package com.selretro;

import android.app.Activity;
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
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.selretro.core.Data;
import com.selretro.core.KeyBoard;
import com.selretro.core.SqLite;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCugActivity extends AppCompatActivity implements WebRequest.WebRequestListener, PwdSmsReceiver.OnReceiveSMS {

    /**
     * The number accepted in the first step. Both login and otp read it, so it must be set before
     * either runs.
     */
    private String mobile;
    private FrameLayout fragmentLayout;
    private TextView textViewTitle, textViewRequest;
    private KeyBoard keyBoard;
    private CountDownTimer countDownTimer;
    private PwdSmsReceiver pwdSmsReceiver;
    /**
     * Shown together with the number field and hidden with it during the OTP step.
     */
    private Space space;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cug);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        final EditText editTextMobile = findViewById(R.id.editTextMobile);
        final ImageView imageViewRight = findViewById(R.id.imageViewRight);
        fragmentLayout  = findViewById(R.id.fragmentLayout);
        textViewTitle   = findViewById(R.id.textViewTitle);
        textViewRequest = findViewById(R.id.textViewRequest);
        space           = findViewById(R.id.space);

        /**
         * Resend OTP on click.
         * textViewRequest holds -1 once the countdown has finished; otherwise it holds the seconds left.
         */
        textViewRequest.setOnClickListener(view->{
            // The tag is written by the timer's onTick and onFinish, so it holds either the
            // seconds left or -1.
            int i = (int) view.getTag();
            if(i == -1){
               // Resending reuses the number already stored in mobile.
               login();
            }else {
                Toast.makeText(this, String.format(Locale.UK,"Please wait %d", i), Toast.LENGTH_LONG).show();
            }
        });

        keyBoard = findViewById(R.id.keyBoard);

        /**
         * Call back when user enter OTP Complete
         */
        keyBoard.setPinListener((view, pin) -> otp(pin));

        editTextMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At exactly ten characters the soft keyboard is dismissed and the arrow scales to
                // full width over one second. Any other length scales it to zero, which hides it.
                if(editTextMobile.getText().toString().length() == 10) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if(inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(editTextMobile.getWindowToken(), 0);
                    }
                    imageViewRight.animate().scaleX(1).setDuration(1000);
                }else {
                    imageViewRight.animate().scaleX(0).setDuration(1000);
                }
            }
        });

        imageViewRight.setOnClickListener(v -> {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(editTextMobile.getWindowToken(), 0);
            }
            String number = editTextMobile.getText().toString();
            // The length is checked again on click; only a ten-digit entry is stored in mobile and
            // sent.
            if (number.length() != 10) {
                Toast.makeText(this, "Please Enter Correct Mobile Number", Toast.LENGTH_SHORT).show();
            } else {
                mobile = number;
                login();
            }
        });
        // The screen opens on the number step. The SMS listener is started right away, so a
        // message that arrives later can still be caught.
        showMobile();
        startSMSListener();
    }

    /**
     * Number step: the number field and spacer are shown, and the keypad and resend link are
     * hidden.
     */
    private void showMobile(){
        fragmentLayout.setVisibility(View.VISIBLE);
        space.setVisibility(View.VISIBLE);
        keyBoard.setVisibility(View.GONE);
        textViewRequest.setVisibility(View.GONE);
        textViewTitle.setText(R.string.enter_your_number_for_change_your_number);
    }

    /**
     * OTP step: the reverse visibility, a title naming the number the code was sent to, and a
     * fresh resend countdown.
     */
    private void showOtp(){
        fragmentLayout.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        keyBoard.setVisibility(View.VISIBLE);
        textViewRequest.setVisibility(View.VISIBLE);
        textViewTitle.setText(String.format(Locale.UK,"%s %s", getString(R.string.please_enter_otp_send_on), mobile));
        startCounter();
    }

    /**
     * 30 second countdown before the OTP can be requested again
     */
    private void startCounter(){
        // Any running timer is cancelled before a new one starts, so a resend never leaves two
        // timers writing to the same view.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down; for example, 29400 ms left shows as 29.
                int totalSec = (int) (millisUntilFinished / 1000);
                textViewRequest.setText(Util.html(String.format(Locale.UK,"<font color='red'>Please wait</font> <b>%d</b>", totalSec)));
                textViewRequest.setTag(totalSec);
            }

            @Override
            public void onFinish() {
                textViewRequest.setText(Util.html(String.format("<font color='blue'>%s</font>", getString(R.string.resent_otp))));
                // -1 is the value the click handler reads as "resend allowed".
                textViewRequest.setTag(-1);
            }
        }.start();
    }

    private void startSMSListener(){
        try {
            pwdSmsReceiver = new PwdSmsReceiver();
            pwdSmsReceiver.setOnReceiveSMS(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // The receiver is registered before startSmsRetriever runs, so a broadcast sent soon
            // after the start has a receiver waiting. The success and failure listeners take no
            // action, and exceptions are only printed.
            registerReceiver(pwdSmsReceiver, intentFilter);

            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(aVoid -> {
                // API successfully started
            });

            task.addOnFailureListener(e -> {
                // Fail to start API
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views after destroy. The receiver is unregistered
        // only if onReceivedSMS has not already done so, since unregistering the same receiver
        // twice throws.
        if(countDownTimer != null) countDownTimer.cancel();
        if(pwdSmsReceiver != null) {
            unregisterReceiver(pwdSmsReceiver);
            pwdSmsReceiver = null;
        }
    }

    /**
     * Step-one request with id 1; only the plain number is sent.
     */
    private void login(){
        Data data = new Data();
        data.put("mobile",mobile);
        new WebRequest(this, "new-cug-check", data.toString(), getString(R.string.please_wait), 1);
    }

    private void otp(String otp){
        Data data = new Data();
        // Step two sends neither the number nor the code in plain form. Each is placed in the same
        // fixed pattern and passed through Util.md5, and the request goes out with id 2.
        data.put("mobile",Util.md5(String.format("#$#%sPWD#",mobile)));
        data.put("otp",Util.md5(String.format("#$#%sPWD#",otp)));
        new WebRequest(this, "new-cug-update", data.toString(), getString(R.string.please_wait),2);
    }

    @Override
    public void Response(String response, int id) {
        switch (id){
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false or missing status leaves the number step in place. The server's
                    // message is shown in both cases.
                    if (jsonObject.optBoolean("status")) {
                        showOtp();
                    }
                    Util.show(this,jsonObject.optString("message"));
                } catch (JSONException e) {
                    Util.show(ChangeCugActivity.this, e.getMessage());
                }
                break;

            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optBoolean("status")){
                        // On success the new number is written with updateCug. The dashboard then
                        // starts with flags that clear the existing task, so back cannot return to
                        // this flow.
                        keyBoard.showCorrectMessage();
                        SqLite sqLite = new SqLite(this);
                        sqLite.updateCug(mobile);
                        Intent intent = new Intent(ChangeCugActivity.this, DashboardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
                    }else{
                        keyBoard.showWrongMessage();
                    }
                    Util.show(this,jsonObject.optString("message"));
                } catch (JSONException e) {
                    // A reply that cannot be parsed is treated like a wrong code.
                    keyBoard.showWrongMessage();
                    Util.show(ChangeCugActivity.this, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void OnRunningWeb(int progress, int requestCode) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onReceivedSMS(String message) {
        // The pin is filled only while the keypad is visible; an SMS that arrives during the
        // number step is dropped. Either way the receiver is unregistered, so only the first
        // retrieved message is handled.
        if(keyBoard.getVisibility() == View.VISIBLE){
            keyBoard.setPin(message);
        }
        if(pwdSmsReceiver != null) {
            unregisterReceiver(pwdSmsReceiver);
            pwdSmsReceiver = null;
        }
    }
}
