package com.example.mpemods.zzz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.mpemods.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class S2Fragment extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * come from arguments.
     */
    public S2Fragment() {
        // Required empty public constructor
    }


    /**
     * Passing false leaves attaching to the container to the fragment manager; true would add the
     * view twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_s2, container, false);
    }
}
