/*
 * Runs one "synchronized" request when the screen opens. The first run sends no body; later runs
 * send the liked ids from SqLite. OnRunningWeb shows percent progress and a CountDownTimer shows
 * elapsed seconds. When the reply arrives, valid data is stored through Util.updateData. The
 * screen then always clears the task and moves on, to UpdateProfileActivity if the stored login
 * has an empty name or to DashboardActivity otherwise. Back is blocked while it waits.
 */
package com.selretro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selretro.core.Data;
import com.selretro.core.SqLite;
import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SynchronizeActivity extends AppCompatActivity implements WebRequest.WebRequestListener
{
    private SqLite sqLite;
    private CountDownTimer countDownTimer;
    private TextView textViewPercentage, textViewTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);
        textViewPercentage = findViewById(R.id.textViewPercentage);
        textViewTime = findViewById(R.id.textViewTime);
        sqLite = new SqLite(this);
        // A "FirstTime" extra sends the request with a null body, so no liked ids are read from
        // SqLite.
        if (getIntent().hasExtra("FirstTime"))
            new WebRequest(this, "synchronized", null, null, 1);
        else
        {
            Data data = new Data();
            data.put("ids", sqLite.likedDetail());
            new WebRequest(this, "synchronized", data.toString(), null, 1);
        }

        startCounter();
    }

    private void startCounter()
    {
        // Cancelling first means that calling startCounter again never leaves two timers updating
        // the label.
        stopCounter();
        // Counts elapsed seconds for up to 400000 ms; for example, 397000 ms left shows 3. onFinish
        // does nothing, so after 400 s the display just stops, with no timeout.
        countDownTimer = new CountDownTimer(400000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                int time = (int) ((400000 - millisUntilFinished) / 1000);
                textViewTime.setText(Util.html(String.format(Locale.UK, "Total Time : <b>%d</b> Second", time)));
            }

            @Override
            public void onFinish()
            {

            }
        }.start();
    }

    /**
     * Can be called when no timer exists. Nulling the field keeps a second call from cancelling
     * again.
     */
    private void stopCounter()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the timer so ticks do not keep updating views after the activity is gone.
        stopCounter();
        super.onDestroy();
    }

    @Override
    public void OnRunningWeb(int value, int type)
    {
        // Only progress type 1 is shown. For example, value 45 renders as "45%", with %% producing
        // the literal percent sign.
        if (type == 1)
            textViewPercentage.setText(String.format(Locale.getDefault(), "%d%%", value));
    }

    @Override
    public void Response(String response, int requestCode)
    {
        if (requestCode == 1)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("status"))
                {
                    Util.updateData(jsonObject, this);
                }
                else
                    Util.show(this, jsonObject.optString("message"));
            }
            catch (JSONException e)
            {
                Util.show(this, e.getMessage());
            }
            // Reached after success, a failed status or a parse error alike, so the user is never
            // stuck here once a reply arrives. In the error cases only the message is shown and no
            // data is written.
            stopCounter();
            Intent intent;
            // An empty stored login name sends the user to complete their profile first.
            if (sqLite.getLogin().getName().equals(""))
                intent = new Intent(this, UpdateProfileActivity.class);
            else
                intent = new Intent(this, DashboardActivity.class);

            // These flags clear the task, so back from the next screen does not return to this
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back cannot leave the screen during synchronization; it only
        // shows a message.
        Util.show(this, "Waiting for synchronize");
    }
}
