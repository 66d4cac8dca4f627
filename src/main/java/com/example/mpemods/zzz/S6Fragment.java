/*
 * Shows a static screen: it inflates the fragment_s6 layout and adds no listeners, state or logic
 * of its own, so that screen holds whatever the layout defines.
 */
package com.example.mpemods.zzz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.mpemods.R;

public class S6Fragment extends Fragment {

    public S6Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_s6, container, false);
    }

}
