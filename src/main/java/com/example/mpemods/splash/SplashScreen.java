package com.example.mpemods.splash;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SplashScreen extends AppCompatActivity {
    private AdRequest request;
    private AdView adView;
    private SharedPreferences shaderPol;


    /**
     * Creation does nothing beyond the AppCompatActivity setup, so this class sets no layout and
     * starts nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showCalendar() {
    }

    private void showPrivacy(int checkShow) {
    }

    private void startLoading() {
    }


}
