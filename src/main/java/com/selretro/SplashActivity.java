package com.selretro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selretro.core.Login;
import com.selretro.core.SqLite;

/**
 * Launcher. Opens sign-in when no login is stored, the profile form when the stored login has no
 * name yet, and the dashboard otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login login = new SqLite(this).getLogin();
        Intent intent;
        if (login == null)
            intent = new Intent(this, LoginActivity.class);
        else if (login.getName() == null || login.getName().equals(""))
            intent = new Intent(this, UpdateProfileActivity.class);
        else
            intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
