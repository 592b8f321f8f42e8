package com.TeldeRia.Activities.Tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SolsaLia.R;

/**
 * Tutorial page showing one picture.
 */
public class TutorialImageFragment extends Fragment {

    /**
     * The framework re-creates fragments through this empty constructor; the picture travels only
     * in the bundle built by newInstance.
     */
    public TutorialImageFragment() {}

    public static TutorialImageFragment newInstance(int drawableId) {
        TutorialImageFragment fragment = new TutorialImageFragment();
        Bundle b = new Bundle();
        b.putInt("drawableResId", drawableId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_image_fragment, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(getArguments().getInt("drawableResId"));
        return view;
    }
}
