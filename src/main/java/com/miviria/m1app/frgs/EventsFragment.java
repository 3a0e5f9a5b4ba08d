/*
 * Lists races for one year, month and country, and lets the user change each of them.
 * onViewCreated starts from the current month and the user's profile country, loads the country
 * list in the background to fill a spinner, and builds an EventView over the list. The date button
 * opens a SimpleDlg with a month picker. Both that dialog and the country spinner route changes
 * through changeQuery, which clears the list, shows the progress bar and asks EventView for the
 * new selection. _cal holds the month on the date button, and _year, _month and _country hold the
 * active query.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.CountryMgr;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrLoadCountryTask;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.EventView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.util.Calendar;

public class EventsFragment extends MWFragment {

	/**
	 * After changeQuery this is set to day 1 of the queried month.
	 */
	Calendar _cal;
	CountryMgr _countryMgr;

	/**
	 * _month is 1-based (1..12), whereas Calendar.MONTH is 0-based.
	 */
	int _year;
	int _month;
	/**
	 * A country id, not a spinner position; CountryMgr converts between the two.
	 */
	int _country;
	
	EventView _race_view;

    Spinner _spinner_country;
    
	ListView _race_list;

	Button _selector_date;
	 
	TextView _spinner_text;

    Button _date_btn;

	ProgressBar _spinner;

	MenuItem _menu_date;

	/**
	 * Both scroll events are received but nothing is done with them.
	 */
	EventView.Event _race_view_evt = new EventView.Event() {
		
		@Override
		public void doAction(EventView.EventType type) {
			switch (type) {
			case SCROLL_UP:
				break;
			case SCROLL_DOWN:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.frag_event, container, false);

		return view;
	}
	
	/**
	 * Returns early when nothing changed. The year and month are compared against _cal, and the
	 * country against _country.
	 */
	void changeQuery(int year, int month, int country) {

		// no query
		if ((_cal.get(Calendar.YEAR) == year)
				&& ((_cal.get(Calendar.MONTH) + 1) == month)
				&& (_country == country))
			return;

		_year = year;
		_month = month;
		_country = country;
		// The month is reduced by one for Calendar. Example: month 5 is stored as index 4, on day
		// 1.
		_cal.set(_year, _month - 1, 1);

		// Old rows are cleared before the new request, so they do not show while loading.
		_race_view.clearRaces();

		_spinner.setVisibility(View.VISIBLE);

		_race_view.changeSelect(_year, _month, _country);
    	_selector_date.setText(getYM());
	}



	/**
	 * Loads the country list in the background; when it comes, the country spinner is filled and put
	 * on the user's own country.
	 */
	void getCountryList() throws Exception {
		final MWMainActivity act = (MWMainActivity) getActivity();
		UrLoadCountryTask getCountry = new UrLoadCountryTask(act);
		getCountry.setTaskCallback(new UrLoadCountryTask.TaskCallback() {
			@Override
			public void onFinish(String response) {
				// _countryMgr is assigned before the adapter is set. That keeps it non-null when
				// the spinner's selection listener later calls pos2Id.
				_countryMgr = new CountryMgr(response);
				ArrayAdapter adapter = new ArrayAdapter<>(act, R.layout.spinner_event, _countryMgr.getCountryNameArray());

				adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

				_spinner_country.setAdapter(adapter);

				UserProfile profile = act.getPref().getUserProfile();

				if (_countryMgr != null && profile != null) {
					// Moving the spinner to the profile country fires onItemSelected. Because that
					// country already equals _country, no new query starts.
					int pos = _countryMgr.id2pos(profile.country_id);

					_spinner_country.setSelection(pos);
				}
			}
		});
		getCountry.execute();
	}

	String getYM() {
		// The month is zero-padded. Example: Calendar.MONTH 0 in year Y shows as "Y/01".
		return String.format("%d/%02d", _cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH) + 1);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		_spinner = (ProgressBar) view.findViewById(R.id.progressBar1);

		_cal = Calendar.getInstance();
		
		_race_list = (ListView) view.findViewById(R.id.race_list);

        _selector_date = (Button) view.findViewById(R.id.event_date_selector);

        _spinner_country = (Spinner) view.findViewById(R.id.event_spinner_country);

		_year = _cal.get(Calendar.YEAR);
		_month = _cal.get(Calendar.MONTH) + 1;
		// Assumes the stored user profile is not null.
		_country = ((MWMainActivity) getActivity()).getPref().getUserProfile().country_id;
		
		// If starting the load throws, the method returns before EventView and the click and
		// selection listeners are set up, so the list stays empty.
		try {
			getCountryList();
		} catch (Exception e) {
			Log.d("", "getCountryList exception modify later");
			e.printStackTrace();
			return;
		}
		// The first query uses the current year and month. No country is passed to the
		// constructor.
		_race_view = new EventView(((MWMainActivity) getActivity()).getPref(),
				_race_list, _race_view_evt, _year, _month, _spinner, getActivity());
		
    	_selector_date.setText(getYM());
    	_selector_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DatePickerView dateView = new DatePickerView(getActivity());
				// The month is converted to 1-based. hideDate removes the day field, so only a
				// year and month are chosen.
				dateView.setDate(_cal.get(Calendar.YEAR), _cal.get(Calendar.MONTH)+1, _cal.get(Calendar.DAY_OF_MONTH));
				dateView.hideDate();

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Removing any dialog already under this tag keeps a single date dialog. Adding to
				// the back stack lets Back pop it.
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				SimpleDlg simpleDlg = new SimpleDlg(getActivity());
				simpleDlg.setTitle(R.string.date);
				simpleDlg.setView(dateView.getView());
				simpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
					@Override public void okClick(View v) {
						// The picker is read from the clicked view's tag, not from the outer
						// dateView.
						DatePickerView dateView = (DatePickerView)v.getTag() ;
						if (dateView != null) {
							Calendar cal = dateView.getCalendar();
							// The current country is kept, so only the year and month can change
							// here.
							changeQuery(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, _country);
						}
					}
				});
				simpleDlg.show(ft, "simple_dlg_tag");
			}
		});

        _spinner_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
                {
                  // An item was selected. You an retrieve the selected item using
                  // parent.getItemAtPosition(pos)
        	int  i = _countryMgr.pos2Id(_spinner_country.getSelectedItemPosition());
        	// A new query starts only when the picked country differs from the active one.
        	if (_country != i) {
        		changeQuery(_year, _month, i);
        	}
                }

            @Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}

    	});;

	}
	
	

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onCreateOptionsMenu run, which is where the action bar title is set.
        setHasOptionsMenu(true);
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


    	super.onCreateOptionsMenu(menu, inflater);

		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();


        // Assumes the host activity has a support action bar, otherwise this throws.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.race_list);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	return super.onOptionsItemSelected(menuItem);    	
    }
    @Override
	public void onAttach(Context activity) {

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}
    /**
     * Registers with MWMainActivity before super.onResume, while onPause unregisters after
     * super.onPause.
     */
    @Override
	public void onResume() {

		((MWMainActivity) getActivity()).addFrag(this);
	    super.onResume();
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

		// A fixed id that this fragment reports through msgId. msgDispatch ignores all messages.
		return 67328;
	}
}
