/*
 * Lists bikes in a RecyclerView fed by GetOwnerBikesTask, for queryId when one was given. Before
 * the result reaches the adapter, sortOutBikes regroups it into default, active and retired
 * sections and gives the first bike of each section a header type. Tapping an entry whose default
 * tag is 1 opens a dialog built from the default and active lists kept from the last sort. Other
 * entries open the edit screen for that bike, and the add row opens another screen with no bike.
 * While the fragment is resumed, a local PREF_REFRESH_BIKES broadcast reloads the list; the
 * receiver is registered in onResume and removed in onPause.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterBikeNew;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetOwnerBikesTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class BikesFragment extends MWFragment {

    private static final String TAG = BikesFragment.class.getSimpleName();

    private Context mContext;
    private AdapterBikeNew adapterBike;
    private LinearLayout layoutAdd, layoutLoading;
    private RecyclerView recyclerView;
    /**
     * Set only by sortOutBikes when a load returns at least one bike; until then they are null.
     */
    ArrayList<Bike> arrayListDefault, arrayListActive, arrayListRetired;
    /**
     * Null unless the second factory got a non-null id; it is passed as-is to GetOwnerBikesTask.
     */
    private String queryId;
    /**
     * Lets unregisterReceiver do nothing when no receiver is registered.
     */
    private boolean isRegister = false;

    private BroadcastReceiver broadcastReceiver;

    public BikesFragment() {

    }

    public static BikesFragment newInstance() {
        BikesFragment fragment = new BikesFragment();
        return fragment;
    }

    public static BikesFragment newInstance(String queryId) {
        BikesFragment fragment = new BikesFragment();
        if (queryId != null) {
            fragment.queryId = queryId;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MWMainActivity)getActivity()).addFrag(this);
        // A new receiver is built on each resume; onPause removes it, so only one is registered at
        // a time.
        initReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MWMainActivity)getActivity()).removeFrag(this);
        unregisterReceiver();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bikes, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598081;
    }

    private void findViews(View view) {
        layoutAdd = view.findViewById(R.id.fragBikes_add);
        layoutLoading = view.findViewById(R.id.fragBikes_loading);
        recyclerView = view.findViewById(R.id.fragBikes_recyclerView);
    }

    private void initViews() {

        initAdapter();

        // Hidden only in refreshList, which runs only after a successful load.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Add bike.");
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT_BIKE, false, true, null);
            }
        });

        getMyBikes();
    }

    private void initAdapter() {

        // Starts empty; rows arrive when getMyBikes completes.
        adapterBike = new AdapterBikeNew(mContext, new ArrayList<Bike>());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterBike);

        adapterBike.setupAdapterListener(new AdapterBikeNew.AdapterListener() {
            @Override
            public void onSelect(Bike bike) {
                processBike(bike);
            }
        });
    }

    private void processBike(Bike bike) {
        String name = bike.getName();
        Log.d(TAG, "processBike name: " + name + ", default: " + bike.getDefaultTag());

        // Default-section entries carry tag 1, including the placeholder; active entries were
        // cleared to 0 in sortOutBikes.
        if (bike.getDefaultTag() == 1) {
            selectDefaultBike();

        } else {
            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, bike);
        }
    }

    private void getMyBikes() {
        Log.e(TAG, "getMyBikes: " + queryId);
        GetOwnerBikesTask task = new GetOwnerBikesTask(mContext, queryId);
        task.setTaskCallback(new GetOwnerBikesTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccessful, ArrayList<Bike> bikes) {
                // Failures are ignored, and the list keeps its previous contents.
                if (isSuccessful) {
                    refreshList(bikes);
                }
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<Bike> bikes) {
        // A null result leaves the adapter unchanged but still hides the loading overlay.
        if (bikes != null) {
            ArrayList<Bike> bikeArrayList = sortOutBikes(bikes);
            boolean isDutyIncluded = true;
            adapterBike.add(bikeArrayList, isDutyIncluded);
        }
        layoutLoading.setVisibility(View.GONE);
    }

    private void selectDefaultBike() {
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentBikes dialogFragmentBikes = new DialogFragmentBikes();
        dialogFragmentBikes.setBikeArray(mContext, arrayListDefault, arrayListActive);
        dialogFragmentBikes.show(ft, "DialogFragmentShoes");
    }

    private ArrayList<Bike> sortOutBikes(ArrayList<Bike> bikes) {
        // An empty list is returned unchanged and leaves the section lists from any earlier load
        // in place.
        if (bikes.size() > 0) {
            ArrayList<Bike> arrayList = new ArrayList<>();
            arrayListDefault = new ArrayList<>();
            arrayListActive = new ArrayList<>();
            arrayListRetired = new ArrayList<>();

            for (Bike bike : bikes) {
                // A duty tag of 0 marks a retired bike; the first one gets header type 2.
                if (bike.getDutyTag() == 0) {
                    if (arrayListRetired.size() == 0) {
                        bike.setHeaderType(2);
                    }
                    arrayListRetired.add(bike);

                } else {
                    // A default active bike appears twice: as a copy with header 0 in the default
                    // section and as the original in the active section.
                    if (bike.getDefaultBike() == 1) {
                        Bike defaultBike = copyBike(bike);
                        defaultBike.setHeaderType(0);
                        arrayListDefault.add(defaultBike);
                    }
                    // Cleared so that tapping the active-section entry opens the edit screen
                    // rather than the dialog.
                    bike.setDefaultTag(0);

                    if (arrayListActive.size() == 0) {
                        bike.setHeaderType(1);
                    }
                    arrayListActive.add(bike);
                }
            }

            // With no default bike, a placeholder with header 3 and default tag 1 is added, so
            // tapping it still opens the selection dialog.
            if (arrayListDefault != null && arrayListDefault.size() == 0) {
                Bike bike = new Bike();
                bike.setHeaderType(3);
                bike.setDefaultTag(1);
                bike.setName(mContext.getString(R.string.tab_not_setup));
                arrayListDefault.add(bike);
            }

            // Example: A (duty 1, default 1), B (duty 1), C (duty 0) gives [copy of A with header
            // 0, A with header 1, B, C with header 2].
            arrayList.addAll(arrayListDefault);
            arrayList.addAll(arrayListActive);
            arrayList.addAll(arrayListRetired);

            return arrayList;

        } else {
            return bikes;
        }
    }

    /**
     * The copy always gets default tag 1, whatever the source has, and its header type is left for
     * the caller to set.
     */
    private static Bike copyBike(final Bike bike) {
        Bike copy = new Bike();
        copy.setId(bike.getId());
        copy.setDefaultTag(1);
        copy.setName(bike.getName());
        copy.setType(bike.getType());
        copy.setDistance(bike.getDistance());
        copy.setDutyTag(bike.getDutyTag());
        copy.setBuyDate(bike.getBuyDate());
        copy.setPhotoLink(bike.getPhotoLink());
        copy.setThumbLink(bike.getThumbLink());

        return copy;
    }

    /*
        Reload the bike list when a refresh broadcast arrives
     */
    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is checked again although the filter already limits the receiver to
                // it.
                if (action != null && action.equals("PREF_REFRESH_BIKES")) {
                    getMyBikes();
                }
            }
        };
        registerReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                broadcastReceiver,
                new IntentFilter("PREF_REFRESH_BIKES")
        );

        isRegister = true;
    }

    private void unregisterReceiver() {
        // Clears the flag after unregistering, so a second onPause does not unregister again.
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }
}
