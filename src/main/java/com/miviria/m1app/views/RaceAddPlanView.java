/*
 * Builds an add-plan form for a Race, made of the race name, a spinner of race items and a comment
 * field. The constructor builds index-aligned id and label arrays, inflates view_add_plan, tags
 * the root with this object and fills the spinner. Callers place getView() in their layout and
 * later read the chosen id and comment.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;

import java.util.List;

public class RaceAddPlanView 
{
	Context _cxt;
	
	Race _race;
	/**
	 * Both arrays have one slot per race item, in list order. They stay null when the race has no
	 * items.
	 */
	String[] _race_item_ids;
	String[] _race_item_strlist;
	
	LinearLayout _parent_view;
	TextView _race_name_txt;
	Spinner _race_item_spinner;
	EditText _plan_desc_edt;
	
	public RaceAddPlanView(Context context, Race race)
	{
		_cxt = context;
		_race = race;
		List<RaceItem> race_items = race.getRaceItems();
		if( race_items!=null && race_items.size()>0 )
		{
			_race_item_ids = new String[race_items.size()];
			_race_item_strlist = new String[race_items.size()];
			
			for( int i=0 ; i<race_items.size() ; i++ )
			{
				RaceItem race_item = race_items.get(i);
				// Skipped entries keep their slot with a null id and an empty label, so positions
				// still match the race item list.
				if( race_item==null || race_item.intervalNo()<=0 ) { _race_item_strlist[i] = ""; continue; }
				_race_item_ids[i] = race_item.getId();
				_race_item_strlist[i] = race_item.getItemString();	
			}
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		_parent_view = (LinearLayout)inflater.inflate(R.layout.view_add_plan, null);
		_race_name_txt = (TextView)_parent_view.findViewById(R.id.race_name_txt);
		_race_item_spinner = (Spinner)_parent_view.findViewById(R.id.race_item_spinner);
		_plan_desc_edt = (EditText)_parent_view.findViewById(R.id.comment_edit);
		
		// Lets code holding only the inflated view get back to this object.
		_parent_view.setTag(this);
		initView();
	}
	
	void initView()
	{
		_race_name_txt.setText(_race.getName());
		
		//setup spinner
		ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _race_item_strlist);
		mArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_race_item_spinner.setAdapter(mArrayAdapter);
	}

	public LinearLayout getView()
	{
		return _parent_view;
	}
	
	/**
	 * The spinner position indexes the id array directly. For example, items with intervals 1, 0
	 * and 2 show "" at position 1, and selecting it returns null.
	 */
	public String getPlanId() { return _race_item_ids[_race_item_spinner.getSelectedItemPosition()]; }
	
	/**
	 * Returns the comment text as typed, possibly empty.
	 */
	public String getPlanComment() { return _plan_desc_edt.getText().toString(); }
	
}
