/*
 * Reads a country list and an optional preselected country id from a JSON string, then exposes the
 * countries as parallel name and id arrays for a picker. The constructor parses the string with
 * MdbObj.getJSONObj, reads Preselect_Country, and builds the list with MdbCountry.getInstances. It
 * calls parse only when that list is non-empty, which sets _has_country. When the JSON is
 * unusable, nothing is filled: the preselect stays 0 and lookups return 0, null or -1.
 */
package com.miviria.m1app.datas.mgrs;

import com.miviria.m1app.connects.mwapiv1.data.MdbCountry;
import com.miviria.m1app.connects.mwapiv1.data.MdbObj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryMgr {

    boolean _has_country = false;
    String[] _country_name_array = null;
    int[] _country_id_array = null;
    ArrayList<MdbCountry> _country_list;
    /**
     * Stays 0 when Preselect_Country is missing, null, or not an integer string.
     */
    int _preselect_id = 0;

    /*
    建構子一開始會做parse，所以要注意violation的狀況
    */
    public CountryMgr(String json_str) {
        JSONObject jObj = MdbObj.getJSONObj(json_str);

        if (jObj != null) {
            try {
                // A JSON null counts as absent here, so getString is never reached for it.
                if (!jObj.isNull("Preselect_Country")) {
                    try {
                        // The value is read as a string and then parsed. A NumberFormatException
                        // is only printed, leaving the preselect at 0, and list building still
                        // continues.
                        this._preselect_id = Integer.parseInt(jObj.getString("Preselect_Country"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when the preselect could not be read, because both exceptions are caught
            // above.
            this._country_list = MdbCountry.getInstances(jObj);
            if (this._country_list != null && this._country_list.size() > 0) {
                this._has_country = true;
                this.parse();
            }
        }
    }

    public int getPreselectId() {
        return this._preselect_id;
    }

    public int getCountryNum() {
        if (this._has_country) {
            if (this._country_name_array != null)
                return this._country_name_array.length;
            else
                return 0;
        }
        else
            return 0;
    }

    /**
     * Unlike CityMgr, this returns null when no countries were parsed, so callers must check
     * before using it.
     */
    public String[] getCountryNameArray() {
        return this._country_name_array;
    }

    /**
     * Linear search over the id array; the first match wins when ids repeat. Returns null when the
     * list is empty or the id is absent.
     */
    public String getCountryById(int country_id) {
        String result = null;
        if (this.getCountryNum() == 0)
            return result;

        for (int i=0; i<this._country_name_array.length; i++) {
            if (this._country_id_array[i] == country_id) {
                result = this._country_name_array[i];
                break;
            }
        }
        return result;
    }

    /**
     * An unknown id maps to position 0, the same result as a match on the first country. Example:
     * with ids {3, 8, 12}, id2pos(12) gives 2 and id2pos(4) gives 0.
     */
    public int id2pos(int country_id) { // 要應付所有不正常的情況
        if (this.getCountryNum() == 0)
            return 0;

        int result = 0;
        for (int i=0; i<this._country_name_array.length; i++) {
            if (this._country_id_array[i] == country_id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Example: with three countries, pos 2 gives the third id, while pos 3 or -1 gives -1.
     */
    public int pos2Id(int pos) {
        int result = -1;

        if (this._has_country) {
            if (this._country_name_array != null && pos >= 0 && this._country_name_array.length > pos) {
                result = this._country_id_array[pos];
            }
        }
        else
            result = -1;
        return result;
    }

    /*
    不保證這裡不會出Exception else會導致apk crash
    所以有為violation的case要注意
    */
    void parse() {
        // Both arrays are sized from the list and filled in the same index order, keeping names
        // and ids aligned.
        String[] country_name_array = new String[this._country_list.size()];
        int[] country_id_array = new int[this._country_list.size()];

        for (int i=0; i<this._country_list.size(); i++) {
            MdbCountry country = this._country_list.get(i);
            country_name_array[i] = country.getName();
            country_id_array[i] = Integer.valueOf(country.getId());
        }
        this._country_name_array = country_name_array;
        this._country_id_array = country_id_array;
    }
}
