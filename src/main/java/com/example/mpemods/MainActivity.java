package com.example.mpemods;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the six steps, S1Fragment to S6Fragment, in order in one scrolling layout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
