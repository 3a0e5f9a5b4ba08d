/*
 * Shows one workout type as an image and a label, both taken from resource ids passed in through
 * newInstance. The factory stores the two ids in the argument bundle, and onViewCreated reads them
 * back after finding the views, so the fragment must be created through newInstance for its
 * arguments to exist.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;

public class WorkoutSetupTypeFragment extends MWFragment {
    private ImageView typeImage;
    private TextView typeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_workout_setup_type, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeImage = view.findViewById(R.id.workoutSetupTypeFrag_typeImage);
        typeText = view.findViewById(R.id.workoutSetupTypeFrag_typeText);

        // Both keys must match the ones written in newInstance; Bundle.getInt returns 0 for a key
        // that is absent.
        typeImage.setImageResource(getArguments().getInt("typeImageResId"));
        typeText.setText(getArguments().getInt("typeTextResId"));
    }

    /**
     * Packs a drawable id and a string id under the keys onViewCreated reads back, then returns
     * the fragment typed as a plain Fragment.
     */
    public static Fragment newInstance(int typeImageResId, int typeTextResId){
        WorkoutSetupTypeFragment fragment = new WorkoutSetupTypeFragment();
        Bundle args = new Bundle();
        args.putInt("typeImageResId", typeImageResId);
        args.putInt("typeTextResId", typeTextResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
