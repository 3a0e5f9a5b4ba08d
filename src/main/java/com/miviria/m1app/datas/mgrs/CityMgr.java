/*
 * Turns a serialized city list for one country into parallel name and id arrays, so picker
 * positions can be mapped to city ids and back. The constructor parses the list with
 * MdbCity.getInstances and fills the arrays through parse only when at least one city comes back.
 * Otherwise _has_city stays false and every lookup falls back to a default: 0, null, -1 or a
 * single blank name.
 */
package com.miviria.m1app.datas.mgrs;

import com.miviria.m1app.connects.mwapiv1.data.MdbCity;

import java.util.ArrayList;

public class CityMgr {

    /**
     * Set only when the parsed list is non-empty. Together with the null checks on the arrays, it
     * guards each lookup.
     */
    boolean _has_city = false;
    /**
     * The name and id arrays run in parallel: index i holds the name and numeric id of the same
     * city, in list order.
     */
    String[] _city_name_array = null;
    int[] _city_id_array = null;
    ArrayList<MdbCity> _city_list;
    int _country_id;

    public CityMgr(int country_id, String city_list) {
        this._country_id = country_id;
        this._city_list = MdbCity.getInstances(city_list);
        if (this._city_list != null && this._city_list.size() > 0) {
            this._has_city = true;
            this.parse();
        }
    }

    public int getCountryId() {
        return this._country_id;
    }

    public int getCityNum() {
        if (this._has_city) {
            if (this._city_name_array != null)
                return this._city_name_array.length;
            else
                return 0;
        }
        else
            return 0;
    }

    /**
     * Returns a one-element array holding a space when no cities were parsed, so a picker always
     * has an entry to show.
     */
    public String[] getCityNameArray() {
        if (this._city_name_array == null) {
            String[] result = {" "};
            return result;
        }
        return this._city_name_array;
    }

    /**
     * Linear search over the id array; the first match wins when ids repeat. Returns null when
     * there are no cities or the id is absent.
     */
    public String getCityById(int city_id) {
        String result = null;
        if (this.getCityNum() == 0)
            return result;
        for (int i=0; i<this._city_name_array.length; i++) {
            if (this._city_id_array[i] == city_id) {
                result = this._city_name_array[i];
                break;
            }
        }

        return result;
    }

    /**
     * Returns 0 both for an unknown id and when there are no cities, so a miss looks like a match
     * at position 0. Example: with ids {5, 9}, id2pos(9) gives 1 and id2pos(7) gives 0.
     */
    public int id2pos(int city_id) { // 要應付所有不正常的情況
        if (this.getCityNum() == 0)
            return 0;

        int result = 0;
        for (int i=0; i<this._city_name_array.length; i++) {
            if (this._city_id_array[i] == city_id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Example: with two cities, pos 1 gives the second id, while pos 2 or -1 gives -1.
     */
    public int pos2Id(int pos) {
        int result = -1;

        if (this._has_city) {
            if (this._city_name_array != null && pos >= 0 && this._city_name_array.length > pos) {
                result = this._city_id_array[pos];
            }
        }
        else
            result = -1;
        return result;
    }

    /**
     * Fills local arrays sized to _city_list and assigns the fields only after the loop, so both
     * arrays always match the list's length and order.
     */
    void parse() {
        String[] city_name_array = new String[this._city_list.size()];
        int[] city_id_array = new int[this._city_list.size()];
        for (int i=0; i<this._city_list.size(); i++) {
            MdbCity city = this._city_list.get(i);
            city_name_array[i] = city.getName();
            city_id_array[i] = Integer.valueOf(city.getId());
        }
        this._city_name_array = city_name_array;
        this._city_id_array = city_id_array;
    }
}
