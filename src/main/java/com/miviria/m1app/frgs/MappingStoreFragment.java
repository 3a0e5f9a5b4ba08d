/*
 * Shows a list of stores and lets the user pick one as theirs. Once the view exists, a loading
 * overlay is shown, an empty AdapterMappingStore is attached to a vertical RecyclerView, and
 * GetMappingStoreTask fetches both the user's current store and the full list. When a store is
 * chosen in the adapter, its id comes back through the adapter listener to setUserMappingStore,
 * which saves it with SetUserMappingStoreTask and refetches the list on success. The confirm
 * button itself sends nothing; it only pops the back stack. The fragment registers with
 * MWMainActivity while resumed and unregisters in onPause.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMappingStore;
import com.miviria.m1app.datas.StoreData;
import com.miviria.m1app.frgs.utils.GetMappingStoreTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SetUserMappingStoreTask;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class MappingStoreFragment extends MWFragment {
	private static final String TAG = "MappingStoreFragment";
	private Context mContext;
	private MwPref mwPref;
	private View currentView;
	
	private Button layoutConfirm;
	
	private LinearLayout layoutLoading;
	
	private RecyclerView recyclerView;
	private AdapterMappingStore adapterMappingStore;
	
	public static MappingStoreFragment newInstance() {
		MappingStoreFragment fragment = new MappingStoreFragment();
		return fragment;
	}
	
	@Override
	public void onResume() {
		// Registers with the host only while resumed, and onPause undoes it. The cast assumes the
		// host is MWMainActivity; any other activity throws ClassCastException here.
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);

	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		// Same host cast as in onResume: attaching to an activity that is not MWMainActivity fails
		// here, before any view exists.
		mwPref = ((MWMainActivity)context).getPref();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.frag_mapping_store, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentView = view;
		
		findViews(view);
		initViews();
	}
	
	private void findViews(View view) {
		layoutConfirm   = view.findViewById(R.id.fragMappingStore_confirmBinding);
		recyclerView    = view.findViewById(R.id.fragMappingStore_list);
		layoutLoading   = view.findViewById(R.id.fragMappingStore_loading);
	}
	
	private void initViews() {
		// The overlay stays up until the first fetch callback hides it, whether that fetch
		// succeeds or fails.
		layoutLoading.setVisibility(View.VISIBLE);
		layoutConfirm.setOnClickListener((v) -> getActivity().getSupportFragmentManager().popBackStack());
		
		// The adapter starts with no rows; only a successful fetch fills it, so a failed first
		// load leaves the list empty.
		adapterMappingStore = new AdapterMappingStore(mContext, new ArrayList<>());
		
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapterMappingStore);
		
		// A store tapped in the adapter hands its id back here, which starts the save-then-refetch
		// sequence.
		adapterMappingStore.setupAdapterListener(new AdapterMappingStore.AdapterListener() {
			@Override
			public void setStore(int storeId) {
				setUserMappingStore(storeId);
			}
		});
		
		getMappingStore();
		
	}
	
	/**
	 * Shows the loading overlay and saves the chosen store; only on success is the list fetched
	 * again, and the refetch callback then hides the overlay. On failure it is hidden here.
	 */
	private void setUserMappingStore(int storeId) {
		layoutLoading.setVisibility(View.VISIBLE);
		
		SetUserMappingStoreTask task = new SetUserMappingStoreTask(mContext, storeId);
		task.setTaskCallback(new SetUserMappingStoreTask.TaskCallback() {
			@Override
			public void onFinish(boolean boo) {
				if (boo) {
					getMappingStore();
				} else {
					layoutLoading.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
	
	// 取得門市
	private void getMappingStore() {
		// The task returns a success flag, the user's current store and the full list. On success,
		// the adapter gets the user's store first and then the list, passed to add with the flag
		// true.
		GetMappingStoreTask task = new GetMappingStoreTask(mContext);
		task.setTaskCallback(new GetMappingStoreTask.TaskCallback() {
			@Override
			public void onFinish(boolean boo, StoreData userStore, ArrayList<StoreData> strSet) {
				// On failure the adapter is left untouched, so the rows from the last good fetch
				// stay on screen.
				if (boo) {
					adapterMappingStore.setUserStore(userStore);
					adapterMappingStore.add(strSet, true);
				}
				// Hiding the overlay here also ends the loading state set in setUserMappingStore
				// after a successful save.
				layoutLoading.setVisibility(View.GONE);
			}
		});
		task.execute();
	}
	
	@Override
	public int msgId() { return 598100; }
	
	@Override
	public void msgDispatch(Message msg) {}
}
