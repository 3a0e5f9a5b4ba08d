/*
 * Builds picker data from a serialized shoes list: a "brand model" display name and a duty flag
 * per shoe, plus the index to preselect. The constructor fills all three from Shoes.getShoes. The
 * accessors and id2Pos then read that fixed state, so positions stay in the list's order.
 */
package com.miviria.m1app.datas.mgrs;

import android.text.TextUtils;

import com.miviria.m1app.datas.Shoes;

import java.util.ArrayList;
import java.util.Arrays;

public class ShoesMgr {

    ArrayList<Shoes> _shoes_list = new ArrayList<Shoes>();
    String[] _shoes_name_array = null;
    Boolean[] shoesDutyArray = null;
    int[] _shoes_id_array = null;
    /**
     * -1 means there are no shoes. When shoes exist but none is marked default, it becomes 0.
     */
    int _preselect_idx = -1;

    public ShoesMgr(String shoes_list) {
        // A null input keeps the empty list from the field initializer, so the constructor returns
        // early with the arrays left null.
        if(shoes_list != null)
            _shoes_list = Shoes.getShoes(shoes_list);

        if(_shoes_list.size() > 0){
            _shoes_name_array = new String[_shoes_list.size()];
            shoesDutyArray = new Boolean[_shoes_list.size()];
            _preselect_idx = 0;
        }else{
            return;
        }

        for(int i=0; i<_shoes_list.size(); i++){
            Shoes shoes = _shoes_list.get(i);
            _shoes_name_array[i] = shoes.getModel().getBrandName()+" "+shoes.getModel().getName();
            shoesDutyArray[i] = shoes.isDuty();

            // The loop does not stop at the first default, so if several shoes are marked default,
            // the last one is preselected.
            if(shoes.isDefault()){
                _preselect_idx = i;
            }
        }
    }

    public int getShoesNum(){
        return _shoes_list.size();
    }

    public String[] getShoesNameArray() {
        return _shoes_name_array;
    }

    public Boolean[] getShoesDutyArray() {
        return shoesDutyArray;
    }

    public ArrayList<String> getShoesNameArrayNew() {
        // Arrays.asList throws on a null array, so an empty list is returned when there are no shoes.
        ArrayList<String> list = _shoes_name_array == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(_shoes_name_array));
        return list;
    }

    /**
     * Mirrors getShoesNameArrayNew and returns an empty list when there are no shoes.
     */
    public ArrayList<Boolean> getShoesDutyArrayNew() {
        ArrayList<Boolean> list = shoesDutyArray == null ? new ArrayList<Boolean>() : new ArrayList<Boolean>(Arrays.asList(shoesDutyArray));
        return list;
    }

    public int getPreselectIdx() {
        return _preselect_idx;
    }

    /**
     * Returns null for a position outside the list, including any position when the list is empty.
     */
    public String getShoesId(int pos){
        if(pos >= 0 && pos < _shoes_list.size()){
            return _shoes_list.get(pos).getId();
        }

        return null;
    }

    /**
     * Starts from the preselected index, so an unknown or null id yields the default shoe's
     * position. When there are no shoes, -1 is turned into 0. Example: three shoes with the
     * default at index 2; an unmatched id gives 2, and the second shoe's id gives 1.
     */
    public int id2Pos(String shoesId){
        int idx = _preselect_idx;
        for(int i=0; i<_shoes_list.size(); i++){
            if(TextUtils.equals(shoesId, _shoes_list.get(i).getId())){
                idx = i;
                break;
            }
        }

        if(idx != -1){
            return idx;
        }else{
            return 0;
        }
    }
}
