/*
 * Shows a user's shoe list, loaded in the background by GetUserShoesTask and regrouped so a
 * default-shoe row comes first, then active shoes, then retired ones. Each group is marked by a
 * header type on its first item. The user comes from newInstance(personal) or, when none was
 * given, from the stored profile in preCheck, which must run in onCreateView before onViewCreated
 * builds the title and adapter. When isPersonal is false, the rows and the add button open the
 * shoe editor or a dialog for choosing the default. Between onResume and onPause, a local
 * broadcast with action PREF_REFRESH_SHOES triggers a reload.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.ShoesAdapter;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetUserShoesTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class ShoesFragment extends MWFragment {
    private static final String TAG = "ShoesFragment";

    private Context mContext;
    private MwPref mwPref;

    private LinearLayout layoutLoading;

    /**
     * -1 marks that no user was passed in; preCheck then fills this and the three fields below
     * from the stored profile.
     */
    long uid = -1;
    boolean isPersonal = true;
    String userName;
    UserProfile userProfile;

    private LinearLayout layoutAdd;
    private TextView textViewTitle;
    private ListView listViewShoes;
    private ShoesAdapter shoesAdapter;

    /**
     * These hold the groups from the most recent non-empty sortOutShoes run; shoesDefault and
     * shoesActive are handed to the default-choice dialog.
     */
    ArrayList<Shoes> shoesDefault = new ArrayList<>();
    ArrayList<Shoes> shoesActive = new ArrayList<>();
    ArrayList<Shoes> shoesRetired = new ArrayList<>();

    /**
     * This is true only between registerReceiver and unregisterReceiver, so onPause never
     * unregisters a receiver that was not registered.
     */
    private boolean isRegister = false;

    public ShoesFragment(){

    }

    public static ShoesFragment newInstance() {
        return new ShoesFragment();
    }

    /**
     * A null personal leaves uid at -1, so the fragment falls back to the stored profile just like
     * the no-argument factory.
     */
    public static ShoesFragment newInstance(HomeFragment.Personal personal) {
        ShoesFragment returnFrag = new ShoesFragment();
        if (personal != null) {
            returnFrag.userProfile = personal._user_profile;
            returnFrag.userName = personal._personal_name;
            returnFrag.uid = personal._personal_id;
            returnFrag.isPersonal = personal._is_personal;
        }
        return returnFrag;
    }

    /**
     * Long.parseLong throws NumberFormatException if the stored uid is not a number. The
     * stored-profile path always sets isPersonal to false, which turns on the add button and row
     * taps.
     */
    private void preCheck() {
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            uid = Long.parseLong(up.uid);
            userName = up.name;
            isPersonal = false;
            userProfile = up;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // A new receiver is built and registered on every resume, and onPause unregisters it, so
        // each registration is paired.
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
        // Both casts assume the host is MWMainActivity; any other host throws ClassCastException
        // here.
        mwPref = ((MWMainActivity)mContext).getPref();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs here because onViewCreated reads uid, userName and isPersonal, and onAttach
        // has already set mwPref.
        preCheck();
        View returnViews = inflater.inflate(R.layout.frag_shoes, container, false);
        return returnViews;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View viewRoot) {
        layoutAdd = (LinearLayout) viewRoot.findViewById(R.id.fragShoes_add);
        textViewTitle = (TextView) viewRoot.findViewById(R.id.fragShoes_title);
        listViewShoes = (ListView) viewRoot.findViewById(R.id.fragShoes_list);
        layoutLoading = (LinearLayout) viewRoot.findViewById(R.id.fragShoes_loading);
    }
    private void initViews() {
        // The loading view stays visible until refreshList runs after the task returns, even when
        // the task returns null.
        layoutLoading.setVisibility(View.VISIBLE);
        //handle tab header
        initTab();
        shoesAdapter = new ShoesAdapter(mContext);
        // Rows react to taps only in this mode; otherwise the adapter has no listener.
        if (!isPersonal) {
            shoesAdapter.setAdapterListener(new ShoesAdapter.ShoesAdapterListener() {
                @Override
                public void onClick(Shoes shoes) {
                    shoesHandle(shoes);
                }
            });
        }
        listViewShoes.setAdapter(shoesAdapter);
        //load shoes data
        loadShoes();
    }
    private void shoesHandle(Shoes shoes) {
        String modelBrand = shoes.getModel().getBrandName();
        String modelName = shoes.getModel().getName();
        // A default row is either the copy made in sortOutShoes or the not-setup placeholder, so
        // tapping it asks for a new default. Any other row opens the editor with this shoes
        // object.
        if (shoes.isDefault() ) {
            //choose a active shoes to default
            selectDefaultShoes();
        } else {
            //edit shoes if not personal
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, shoes);
        }
        return;
    }

    private void selectDefaultShoes() {
        FragmentManager fragmentManager = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DialogFragmentShoes dialogShoes = new DialogFragmentShoes();
        // The lists are passed as the last sortOutShoes run left them, so the dialog sees the
        // placeholder when no default exists.
        dialogShoes.setShoesArray(mContext, shoesDefault, shoesActive);
        dialogShoes.show(ft, "DialogFragmentShoes");
    }

    private void initTab() {
        if (!isPersonal) {
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //do add shoes.
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, null);
                }
            });

            textViewTitle.setText(R.string.tab_my_shoes);
        } else {
            layoutAdd.setVisibility(View.GONE);
            // The string resource is used as a format pattern with userName as its argument.
            textViewTitle.setText(String.format(mContext.getString(R.string.tab_someone_shoes), userName));
        }
    }
    private void loadShoes() {
        // Each call starts a new task, and the broadcast receiver calls this again to reload.
        GetUserShoesTask guTask = new GetUserShoesTask(mContext, String.valueOf(uid));
        guTask.setTaskCallback(new GetUserShoesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Shoes> ret) {
                refreshList(ret);
            }
        });
        guTask.execute();
    }

    private void refreshList(ArrayList<Shoes> ret) {
        // A null result leaves the current rows untouched but still hides the loading view.
        if (ret != null) {
            ArrayList<Shoes> aryShoes = sortOutShoes(ret);
            shoesAdapter.add(aryShoes, true);
        }
        layoutLoading.setVisibility(View.GONE);
    }

    private ArrayList<Shoes> sortOutShoes(ArrayList<Shoes> ret) {
        // An empty result is returned as it is, and the three group lists keep their contents from
        // the previous load.
        if (ret.size() <= 0) return ret;

        ArrayList<Shoes> AryRetSort = new ArrayList<>();
        //active shoes go up, default shoes go top.
        shoesDefault = new ArrayList<>();
        shoesActive = new ArrayList<>();
        shoesRetired = new ArrayList<>();

        //1. loop in to sort out the default shoes.
        // header types: 0 default, 1 active, 2 retired, 3 not setup
        for (Shoes shoes : ret) {
            if (shoes.isDuty()) {
                //use active shoes as default shoes.
                if (shoes.isDefault()) {
                    Shoes defaultShoes = copyShoes(shoes);
                    defaultShoes.setHeaderType(Shoes.TYPE_DEFAULT);
                    shoesDefault.add(defaultShoes);
                }
                //reset default in the normal posting order.
                shoes.setDefault(false);
                // The header type is set only on the first item of each group, so each group
                // carries one header marker.
                if (shoesActive.size() == 0) {
                    shoes.setHeaderType(Shoes.TYPE_ACHIEVE);
                }
                shoesActive.add(shoes);
            } else {
                if (shoesRetired.size() == 0) {
                    shoes.setHeaderType(Shoes.TYPE_RETIRED);
                }
                shoesRetired.add(shoes);
            }
        }
        //make a "not setup" header if no default shoes header.
        if (shoesDefault != null &&shoesDefault.size() == 0) {
            Shoes shoes = new Shoes();
            shoes.setHeaderType(Shoes.TYPE_NO_DEFAULT);
            shoes.setDefault(true);
            shoes.setName(mContext.getString(R.string.tab_not_setup));
            shoesDefault.add(shoes);
        }
        AryRetSort.addAll(shoesDefault);
        AryRetSort.addAll(shoesActive);
        AryRetSort.addAll(shoesRetired);
        return AryRetSort;
    }

    /**
     * The header type is not copied, so the caller sets it. The copy is always flagged default,
     * whatever src holds.
     */
    private static Shoes copyShoes(Shoes src) {
        Shoes shoes = new Shoes();
        shoes.setId(src.getId());
        shoes.setDefault(true);
        shoes.set_model(src.getModel());
        shoes.setDist(src.getDist());
        shoes.setInitDist(src.getInitDist());
        shoes.setOwnDate(src.getOwnDate());
        shoes.setIsDuty(src.getIsDuty());
        shoes.setDescription(src.getDescription());
        shoes.setImg(src.getImg());
        shoes.setThumbImg(src.getThumbImg());
        shoes.setTotalDist(src.getTotalDist());
        shoes.setDefaultShoes(src.getDefaultShoes());
        shoes.setRating(src.getRating());
        return shoes;
    }


    private BroadcastReceiver broadcastReceiver;
    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // This matches the action given to the IntentFilter in registerReceiver.
                if (action != null && action.equals("PREF_REFRESH_SHOES")) {
                    loadShoes();
                }
            }
        };
        registerReceiver();
    }
    private void registerReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_REFRESH_SHOES"));
        isRegister = true;
    }
    private void unregisterReceiver() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }

    @Override
    public int msgId() {
        return 598020;
    }

    /**
     * Every dispatched message is ignored; reloading is driven by the local broadcast instead.
     */
    @Override
    public void msgDispatch(Message msg) {

    }
}
