/*
 * Launch activity that, on creation, starts MainActivity and finishes itself at once.
 */
package com.example.mpemods.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mpemods.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SplashScreen extends AppCompatActivity {
    private AdRequest request;
    private AdView adView;
    private SharedPreferences sharedPreferences;


    /**
     * Sets no layout; it goes straight on to the main screen through startLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLoading();
    }

    private void showCalendar() {
    }

    private void showPrivacy(int checkShow) {
    }

    private void startLoading() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing right after startActivity takes this activity off the task, so Back on the
        // main screen leaves the app instead of coming back here.
        finish();
    }


}
