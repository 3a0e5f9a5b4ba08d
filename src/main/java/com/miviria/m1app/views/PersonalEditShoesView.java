/*
 * Builds and keeps up a profile's shoes panel, which sorts each pair into one of three sections:
 * default, on duty and retired. Each section has an inner layout that holds the inflated rows, and
 * an outer wrapper that is shown or hidden as the section gains or loses rows. Every row's tag is
 * a ShoesItemView, and the update, delete and progress-bar methods use it to find a row by
 * sameShoes. Taps on a row's edit and remove controls, and on the add button, go to the caller's
 * Event.
 */
package com.miviria.m1app.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.frgs.utils.UrLoadShoesTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class PersonalEditShoesView
{

    /**
     * The kinds of action passed to Event; the code here never sends NONE.
     */
    public static enum EventType {
        NONE, SHOES_ADD, SHOES_EDIT, SHOES_REMOVE
    };

    /**
     * Callback for user actions: shoes is null for SHOES_ADD and is the row's pair for SHOES_EDIT
     * and SHOES_REMOVE.
     */
    public static interface Event {
        public void doAction(EventType et, Shoes shoes);
    };
    
    /**
     * Read once at construction and handed to every row, so a later change to the preference does
     * not affect rows built by this object.
     */
    int _unit_type;
    /**
     * Each *_layout holds the rows of one section, while each *_ll is that section's wrapper, made
     * visible when a row is added and hidden once the section is empty.
     */
    LinearLayout _parent_layout, _duty_shoes_layout, _retire_shoes_layout, _defult_shoes_layout,
            _duty_shoes_ll, _retire_shoes_ll, _defult_shoes_ll;
    /**
     * The parsed list of pairs; it is null when no JSON was given or parsing failed. addShoes
     * never appends to it, and only delShoes removes from it.
     */
    ArrayList<Shoes> _shoes;
    MwPref _pref;
    /**
     * A value of -1 means there is no user id, which makes initViews pass null to the load task.
     */
    long _query_uid = -1;
    /**
     * When true, the add button is hidden and the flag is passed on to each row.
     */
    boolean _is_personal = false;
    ImageView _shoes_add_img;
    MWStringMgr _str_mgr;
    Event _evt;
    
    /**
     * Parses the owner's stored shoes JSON into _shoes but builds no rows from it; rows appear
     * only through setShoes or addShoes. Tagging the panel with this object lets it be reached
     * from the view through getTag. findViews must run before initViews, because initViews uses
     * _shoes_add_img.
     */
    public PersonalEditShoesView(MwPref pref, RelativeLayout pl, Event evt, long uid, boolean is_personal){
        _pref = pref;
        _unit_type = _pref.getUserDistanceUnit();
        _query_uid = uid;
        _is_personal = is_personal;
        if(_pref.getOwnerShoes() != null){
            _shoes = Shoes.getShoes(_pref.getOwnerShoes());
        }
        _parent_layout = (LinearLayout)pl.findViewById(R.id.user_shoes_layout);
        _str_mgr = _pref.getStrMgr();
        _evt = evt;
        _parent_layout.setTag(this);
        findViews();
        initViews();
    }

    public LinearLayout getView(){
        return _parent_layout;
    }

    /**
     * This is an unchecked cast, so the caller's target type decides E. A wrong type fails with a
     * ClassCastException at the assignment, and an id that isn't found yields null.
     */
    public final <E extends View> E getView(int id){
        return (E)_parent_layout.findViewById(id);
    }
    
    /**
     * A null JSON string, or one that Shoes.getShoes turns into null, goes to removeAllShoes.
     * Otherwise each parsed pair is added in list order, so a later default pair demotes an
     * earlier one. Rows are appended to whatever the sections already hold.
     */
    public void setShoes(String shoes_json){
        if(shoes_json == null){
            removeAllShoes();
        
        } else {
            _shoes = Shoes.getShoes(shoes_json);
            if( _shoes == null){
                removeAllShoes();
            
            } else {
                for(int i=0; i<_shoes.size(); i++){
                    addShoes(_shoes.get(i), null);
                }
            }
        }
        
    }
    
    void findViews(){
        _shoes_add_img = (ImageView) getView(R.id.add_shoes_img);
        _duty_shoes_layout = (LinearLayout)getView(R.id.duty_shoes_layout);
        _retire_shoes_layout = (LinearLayout)getView(R.id.retire_shoes_layout);
        _defult_shoes_layout = (LinearLayout)getView(R.id.defult_shoes_layout);
        _retire_shoes_ll = (LinearLayout)getView(R.id.retire_shoes_ll);
        _duty_shoes_ll = (LinearLayout)getView(R.id.duty_shoes_ll);
        _defult_shoes_ll = (LinearLayout)getView(R.id.defult_shoes_ll);
    }
    
    void initViews(){
        (new UrLoadShoesTask(_parent_layout.getContext(), _parent_layout, _query_uid == -1 ? null : String.valueOf(_query_uid))).execute();
        // The add button is wired only when not in personal mode; its click sends SHOES_ADD with
        // no pair.
        if(!_is_personal){
            _shoes_add_img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(_evt != null){
                        _evt.doAction(EventType.SHOES_ADD, null);
                    }
                }
            });
        } else {
            _shoes_add_img.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clears and hides only the duty section's inner layout, then drops the parsed list; default
     * and retired rows stay in place.
     */
    void removeAllShoes(){
        _duty_shoes_layout.removeAllViews();
        _duty_shoes_layout.setVisibility(View.GONE);
        _shoes = null;
    }

    /**
     * If pb is given, it is a progress indicator that is hidden once the row exists, and the panel
     * is then made visible.
     */
    public void addShoes(Shoes shoes, RelativeLayout pb){
        RelativeLayout shoes_layout = (RelativeLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_shoes_item, null);
        // The row's tag is its ShoesItemView; the lookups in updateShoes, delShoes and the
        // progress-bar methods depend on it.
        shoes_layout.setTag(new ShoesItemView(shoes_layout, shoes, _unit_type, new ShoesItemView.Event()
        {

            @Override
            public void remove(Shoes shoes)
            {
                if(_evt != null){
                    _evt.doAction(EventType.SHOES_REMOVE, shoes);
                }
            }

            @Override
            public void edit(Shoes shoes)
            {
                if(_evt != null){
                    _evt.doAction(EventType.SHOES_EDIT, shoes);
                }
                
            }
        }, _is_personal));
        if(pb != null){
            pb.setVisibility(View.GONE);
            _parent_layout.setVisibility(View.VISIBLE);
        }
        if(shoes.isDefault()){
            // only one default pair: the previous one is demoted and re-added
            if(_defult_shoes_layout.getChildCount() > 0){
                // Example: with A as the default, adding default pair B sets A's flag to false,
                // removes A's row and re-adds A, so A lands in duty or retired according to
                // isDuty. The nested call cannot recurse again because A is no longer default, and
                // B then goes into the emptied default section.
                View rl =_defult_shoes_layout.getChildAt(0);
                Shoes tmp = ((ShoesItemView)rl.getTag()).getShoes();
                tmp.setDefault(false);
                _defult_shoes_layout.removeView(rl);
                addShoes(tmp, null);
            }
            _defult_shoes_layout.addView(shoes_layout);
            _defult_shoes_layout.setVisibility(View.VISIBLE);
            _defult_shoes_ll.setVisibility(View.VISIBLE);
        } else {
            // Non-default pairs go to duty or retired according to isDuty. Both the inner layout
            // and the wrapper are shown, which undoes any earlier hiding.
            if(shoes.isDuty()){
                _duty_shoes_layout.addView(shoes_layout);
                _duty_shoes_layout.setVisibility(View.VISIBLE);
                _duty_shoes_ll.setVisibility(View.VISIBLE);
            } else {
                _retire_shoes_layout.addView(shoes_layout);
                _retire_shoes_layout.setVisibility(View.VISIBLE);
                _retire_shoes_ll.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Checks default, then duty, then retired for a row where sameShoes matches, and stops at the
     * first match. The row is refreshed in place only if its section still fits the new flags;
     * otherwise it is removed and re-added through addShoes, which picks the new section. A pair
     * with no row changes nothing.
     */
    public void updateShoes(Shoes shoes){
        for(int i=0; i<_defult_shoes_layout.getChildCount(); i++){
            View cv = _defult_shoes_layout.getChildAt(i);
            if(cv instanceof RelativeLayout){
                ShoesItemView siv = (ShoesItemView)cv.getTag();
                if(siv != null && siv.sameShoes(shoes)){
                    // The row stays only if the pair is still both duty and default. For example,
                    // a pair that is default but no longer duty is removed and re-added into the
                    // now empty default section.
                    if(!shoes.isDuty() || !shoes.isDefault()){
                        _defult_shoes_layout.removeView(cv);
                        // The wrapper is hidden before addShoes runs, so if the pair goes back
                        // into default, addShoes shows the wrapper again.
                        if(_defult_shoes_layout.getChildCount() <= 0){
                            _defult_shoes_ll.setVisibility(View.GONE);
                        }
                        addShoes(shoes, null);
                    } else {
                        siv.updateShoes(shoes);
                    }
                    
                    return;
                }
            }
        }
        
        for(int i=0; i<_duty_shoes_layout.getChildCount(); i++){
            View cv = _duty_shoes_layout.getChildAt(i);
            if(cv instanceof RelativeLayout){
                ShoesItemView siv = (ShoesItemView)cv.getTag();
                if(siv != null && siv.sameShoes(shoes)){
                    // The row stays only while the pair is duty and not default; a pair that
                    // becomes default moves up and demotes the current default pair.
                    if(!shoes.isDuty() || shoes.isDefault()){
                        _duty_shoes_layout.removeView(cv);
                        if(_duty_shoes_layout.getChildCount() <= 0){
                            _duty_shoes_ll.setVisibility(View.GONE);
                        }
                        addShoes(shoes, null);
                    } else {
                        siv.updateShoes(shoes);
                    }
                    return;
                }
            }
        }
        for(int i=0; i<_retire_shoes_layout.getChildCount(); i++){
            View cv = _retire_shoes_layout.getChildAt(i);
            if(cv instanceof RelativeLayout){
                ShoesItemView siv = (ShoesItemView)cv.getTag();
                if(siv != null && siv.sameShoes(shoes)){
                    // The row stays only while the pair is neither duty nor default.
                    if(shoes.isDuty() || shoes.isDefault()){
                        _retire_shoes_layout.removeView(cv);
                        if(_retire_shoes_layout.getChildCount() <= 0){
                            _retire_shoes_ll.setVisibility(View.GONE);
                        }
                        addShoes(shoes, null);
                    } else {
                        siv.updateShoes(shoes);
                    }
                    return;
                }
            }
        }
    }

    /**
     * The section is chosen from the given pair's current flags, so those flags must match the
     * section the row sits in, or no row is found. Only the first matching row is removed, and the
     * section's wrapper is hidden once it is empty.
     */
    public void delShoes(Shoes shoes){
        if(shoes.isDefault()){
            for(int i=0; i<_defult_shoes_layout.getChildCount(); i++){
                View cv = _defult_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        _defult_shoes_layout.removeView(cv);
                        // ArrayList.remove works by Shoes' equals, which is separate from the
                        // sameShoes match used to find the row.
                        if(_shoes != null) _shoes.remove(shoes);
                        break;
                    }
                }
            }
            if(_defult_shoes_layout.getChildCount() <= 0){
                _defult_shoes_ll.setVisibility(View.GONE);
            }
            
        } else if(shoes.isDuty()){
            for(int i=0; i<_duty_shoes_layout.getChildCount(); i++){
                View cv = _duty_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        _duty_shoes_layout.removeView(cv);
                        if(_shoes != null) _shoes.remove(shoes);
                        break;
                    }
                }
            }
            if(_duty_shoes_layout.getChildCount() <= 0){
                _duty_shoes_ll.setVisibility(View.GONE);
            }
        } else {
            for(int i=0; i<_retire_shoes_layout.getChildCount(); i++){
                View cv = _retire_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        _retire_shoes_layout.removeView(cv);
                        if(_shoes != null) _shoes.remove(shoes);
                        break;
                    }
                }
            }
            if(_retire_shoes_layout.getChildCount() <= 0){
                _retire_shoes_ll.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Only the duty section is searched, so a pair whose row is in default or retired sees no
     * change.
     */
    public void setPhotoChangedProgressBar(Shoes shoes)
    {
        for(int i=0; i<_duty_shoes_layout.getChildCount(); i++){
            View cv = _duty_shoes_layout.getChildAt(i);
            if(cv instanceof RelativeLayout){
                ShoesItemView siv = (ShoesItemView)cv.getTag();
                if(siv != null && siv.sameShoes(shoes)){
                    siv.setPhotoChangedProgressBar(shoes);
                    return;
                }
            }
        }
    }
    
    /**
     * Like delShoes, this picks the section from the pair's flags and forwards to the first
     * matching row; if no row matches, nothing happens.
     */
    public void setActionProgressBar(Shoes shoes){
        if(shoes.isDefault()){
            for(int i=0; i<_defult_shoes_layout.getChildCount(); i++){
                View cv = _defult_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        siv.setActionProgressBar(shoes);
                        return;
                    }
                }
            }
        } else if(shoes.isDuty()){
            for(int i=0; i<_duty_shoes_layout.getChildCount(); i++){
                View cv = _duty_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        siv.setActionProgressBar(shoes);
                        return;
                    }
                }
            }
        } else {
            for(int i=0; i<_retire_shoes_layout.getChildCount(); i++){
                View cv = _retire_shoes_layout.getChildAt(i);
                if(cv instanceof RelativeLayout){
                    ShoesItemView siv = (ShoesItemView)cv.getTag();
                    if(siv != null && siv.sameShoes(shoes)){
                        siv.setActionProgressBar(shoes);
                        return;
                    }
                }
            }
        }
    }
}
