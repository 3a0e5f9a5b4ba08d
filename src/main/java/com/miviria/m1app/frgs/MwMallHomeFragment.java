/*
 * Shows the mall home page as a vertical RecyclerView of groups, loaded once the page is both
 * created and visible to the user. initViews marks the view prepared and setUserVisibleHint marks
 * it visible. Each of them calls getMallHome, which runs only when both flags are set and then
 * clears them. refreshHome appends the fetched groups, an optional banner of sliders and a closing
 * company entry to the adapter.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMallGroup;
import com.miviria.m1app.datas.MallGroup;
import com.miviria.m1app.datas.MallSlider;
import com.miviria.m1app.frgs.utils.GetStoreIndexGroupsTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MwMallHomeFragment extends MWFragment {

    private final static String TAG = MwMallHomeFragment.class.getSimpleName();

    public static MwMallHomeFragment newInstance() {
        return new MwMallHomeFragment();
    }

    private Context mContext;
    private RecyclerView homeList;
    /**
     * Together with isPrepared, this gates getMallHome so the request fires once per created view,
     * after both flags are true.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;

    private AdapterMallGroup adapterMallGroup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_mall_content,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        findViews(view);
        initViews();
    }

    /**
     *   Method find views.
     *
     *  @param v
     */
    private void findViews(View v) {
        homeList = v.findViewById(R.id.fragMallContent_recycleList);
    }

    /**
     *   Method init views.
     */
    private void initViews() {

        isPrepared = true;
        // The request starts before the adapter exists; refreshHome skips its work if the adapter
        // is still null when the result comes.
        getMallHome();

        adapterMallGroup = new AdapterMallGroup(mContext, new ArrayList<MallGroup>());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        homeList.setLayoutManager(layoutManager);
        homeList.setHasFixedSize(false);
        homeList.setAdapter(adapterMallGroup);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Trace: a visible hint before the view exists sets isVisible, but getMallHome returns
        // early; initViews later sets isPrepared and the call goes through. A page that comes back
        // into view after loading finds isPrepared false and does not refetch.
        if (getUserVisibleHint()) {
            isVisible = true;
            getMallHome();

        } else {
            isVisible = false;
        }
    }

    private void getMallHome(){

        if( !isPrepared || !isVisible){
            return;
        }
        isPrepared = false;
        isVisible = false;

        // get Group List Data.
        GetStoreIndexGroupsTask getStoreIndexGroupsTask = new GetStoreIndexGroupsTask(mContext);
        getStoreIndexGroupsTask.setTaskCallback(new GetStoreIndexGroupsTask.TaskCallback() {

            @Override
            public void onFinish(boolean result, ArrayList<MallGroup> mallGroups, ArrayList<MallSlider> mallSliders) {
                // A failed fetch leaves the list empty, and because both flags were cleared, this
                // view does not retry.
                if(result){

                    refreshHome(mallGroups, mallSliders);
                }

            }
        });
        getStoreIndexGroupsTask.execute();
    }
    private void refreshHome(ArrayList<MallGroup> mallGroups, ArrayList<MallSlider> mallSliders) {

        if(adapterMallGroup != null){

            adapterMallGroup.add(mallGroups, true);
            // The banner entry is added only when sliders are present; the company entry below is
            // always appended.
            if(mallSliders != null && mallSliders.size() > 0) {
                final MallGroup banner = new MallGroup();
                banner.setViewType(MallGroup.VIEW_TYPE_BANNER);
                banner.setSliders(mallSliders);
                adapterMallGroup.addBanner(banner);
            }
            MallGroup company = new MallGroup();
            company.setViewType(MallGroup.VIEW_TYPE_COMPANY);
            adapterMallGroup.addCompany(company);
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Returns a fixed id, distinct from the values the other mall fragments return;
        // msgDispatch ignores every message.
        return 598064;
    }
}
