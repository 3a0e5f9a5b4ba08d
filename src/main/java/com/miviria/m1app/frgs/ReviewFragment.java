/*
 * Hosts the review tab. It inflates a tab layout and hands its container and child fragment
 * manager to ReviewView. While resumed, it registers itself with the main activity.
 */
package com.miviria.m1app.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.views.ReviewView;

public class ReviewFragment extends MWFragment {

    public ReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tab, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout tabFrag = (LinearLayout) view.findViewById(R.id.tabFrag);
        // The ReviewView is not kept; the child fragment manager is passed so the fragments it
        // adds are nested in this fragment.
        new ReviewView(tabFrag, getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 0;
    }

    public static ReviewFragment newInstance() {
        return new ReviewFragment();
    }
}
