/*
 * Wraps the server calls for a user's shoes and bikes: it fetches shoe brand and model catalogues,
 * lists the shoes or bikes owned by a user, creates, edits and deletes owned items, and marks a
 * default bike or pair of shoes. Every method reads credentials from the MwPref held by the base
 * class as _mw_pref. Except where AuthPairs() supplies them, requests attach an auth value, a
 * token derived from the stored signature and password, and the uid. Most methods return FAIL
 * without contacting the server when any of those three is null. The two catalogue lookups parse
 * JSON into Mdb objects appended to caller lists and return only the error type, while the rest
 * hand back the raw RetVal for the caller to interpret.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.connects.mwapiv1.data.MdbShoesBrand;
import com.miviria.m1app.connects.mwapiv1.data.MdbShoesModel;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MwEquipment extends MwBase {

    /**
     * Script names passed to runCommand; other methods pass their script name as an inline literal
     * instead.
     */
    private static final String GET_OWNER_BIKES = "getOwnerBikes.php";
    private static final String UPDATE_OWNER_BIKE = "updateOwnerBike.php";
    private static final String SET_DEFAULT_SHOES = "setDefaultShoes.php";
    private static final String SET_DEFAULT_BIKE = "setDefaultBike.php";

    /**
     * The preferences object given here becomes the base class's _mw_pref, the only source of
     * signature, uid and password for every request below.
     */
    public MwEquipment(MwPref mwPref) {
        super(mwPref);
    }

    /**
     * Appends one MdbShoesBrand per usable entry of the reply's "Brands" array to the caller's
     * list, without clearing it first, and returns the transport's error type. A JSON parse error
     * is only printed, so an OK result can come with an empty or partly filled list.
     */
    public ErrorType getShoesBrands(List<MdbShoesBrand> mdbShoesBrandList) {
        if( _mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", getAuth()));
            params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            RetVal ret = runCommand("getShoesBrands.php", params);
            if (ret.isOK()) {
                try {
                    JSONObject json = new JSONObject(ret.ret_str);
                    if (!json.isNull("Brands")) {
                        JSONArray jsonBrands = json.getJSONArray("Brands");
                        for (int i = 0; i < jsonBrands.length(); i++) {
                            JSONObject jsonBrand = jsonBrands.getJSONObject(i);
                            // Entries lacking id or name are skipped silently; for a reply of
                            // [{"id":"3","name":"A"},{"id":"4"}] only one brand is added.
                            if (!jsonBrand.isNull("id") && !jsonBrand.isNull("name")) {
                                MdbShoesBrand mdbShoesBrand = new MdbShoesBrand();
                                mdbShoesBrand.setId(jsonBrand.getString("id"));
                                mdbShoesBrand.setName(jsonBrand.getString("name"));
                                mdbShoesBrandList.add(mdbShoesBrand);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret.err_type;
        }

        // Reached only when a credential is missing; nothing is sent and the list is left
        // untouched.
        return ErrorType.FAIL;
    }

    /**
     * Fetches the models of one brand and appends them to the caller's list. The brand id is also
     * the request's filter, and both brand id and brand name are copied from the arguments into
     * each model rather than read from the reply.
     */
    public ErrorType getShoesModels(String brand_id, String brand_name, List<MdbShoesModel> mdbShoesModelList) {
        if( _mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", getAuth()));
            params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            params.add(new BasicNameValuePair("brand_id", brand_id));
            RetVal ret = runCommand("getShoesModels.php", params);
            if (ret.isOK()) {
                try {
                    JSONObject json = new JSONObject(ret.ret_str);
                    // The models arrive under the same "Brands" key that the brand lookup uses,
                    // and each model's display name comes from its "model" field.
                    if (!json.isNull("Brands")) {
                        JSONArray jsonBrands = json.getJSONArray("Brands");
                        for (int i = 0; i < jsonBrands.length(); i++) {
                            JSONObject jsonBrand = jsonBrands.getJSONObject(i);
                            if (!jsonBrand.isNull("id") && !jsonBrand.isNull("model")) {
                                MdbShoesModel mdbShoesModel = new MdbShoesModel();
                                mdbShoesModel.setId(jsonBrand.getString("id"));
                                mdbShoesModel.setName(jsonBrand.getString("model"));
                                mdbShoesModel.setBrandId(brand_id);
                                mdbShoesModel.setBrandName(brand_name);
                                // Image and thumbnail URLs are optional; when the reply leaves
                                // them out or null, those setters are not called on the model.
                                if (!jsonBrand.isNull("img"))
                                    mdbShoesModel.setImg(jsonBrand.getString("img"));
                                if (!jsonBrand.isNull("thumb_img"))
                                    mdbShoesModel.setThumbImg(jsonBrand.getString("thumb_img"));
                                mdbShoesModelList.add(mdbShoesModel);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret.err_type;
        }
        return ErrorType.FAIL;
    }

    /**
     * Creates a bike, or updates one when modify is true, through the same update script; the only
     * difference is that bike_id is sent so the server can find the existing record. Unlike the
     * other methods, it builds the request without first checking the stored credentials.
     */
    public RetVal addOwnerBikes(Bike bike, boolean modify) {
        MultipartEntity postEntity  = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            postEntity.addPart("auth", new StringBody(getAuth()));
            postEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            postEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            // Only the name is sent as explicit UTF-8 text so non-ASCII bike names survive; the
            // other parts use StringBody's default charset.
            postEntity.addPart("brand_name", new StringBody(bike.getName(), "text/plain", Charset.forName("UTF-8")));
            // Buy date and duty tag are sent as their String.valueOf text, so a numeric date goes
            // as its decimal digits.
            postEntity.addPart("buy_date", new StringBody(String.valueOf(bike.getBuyDate())));
            postEntity.addPart("isDuty", new StringBody(String.valueOf(bike.getDutyTag())));
            if (modify) {
                postEntity.addPart("bike_id", new StringBody(String.valueOf(bike.getId())));
            }
            return runCommand(UPDATE_OWNER_BIKE, postEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetVal retVal = new RetVal();
        retVal.err_type = ErrorType.FAIL;
        return retVal;
    }

    /**
     * Returns the raw server reply listing the bikes owned by query_uid, or by the logged-in user
     * when query_uid is null; the caller parses the reply.
     */
    public RetVal getOwnerBikes(String query_uid) {
        RetVal retVal = null;

        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        else {
            // The parameter list starts from AuthPairs() and gains the target uid.
            List<NameValuePair> params = AuthPairs();
            if( query_uid != null ) {
                params.add(new BasicNameValuePair("query_uid", query_uid));
            }
            else
                params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            retVal = runCommand(GET_OWNER_BIKES, params);
        }
        return retVal;
    }

    /**
     * Same shape as getOwnerBikes, but builds the auth, token and uid pairs itself; a null
     * query_uid falls back to the logged-in user's uid.
     */
    public RetVal getOwnerShoes(String query_uid) {
        RetVal retVal = null;

        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
        }
        else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", getAuth()));
            params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
            if( query_uid != null ) {
                params.add(new BasicNameValuePair("query_uid", query_uid));
            }
            else
                params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            retVal = runCommand("getOwnerShoes.php", params);
        }
        return retVal;
    }

    /**
     * Uploads a new pair of shoes as a multipart form, so the UTF-8 brand, model and description
     * text can travel together with an optional photo file.
     */
    public RetVal addOwnerShoes(Shoes shoes, String photo_path) {
        if( _mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            MultipartEntity postEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                postEntity.addPart("auth", new StringBody(getAuth()));
                postEntity.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                postEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
                // Brand and model names come from the Shoes object's model, so getModel() must be
                // non-null here.
                postEntity.addPart("brand", new StringBody(shoes.getModel().getBrandName(), "text/plain", Charset.forName("UTF-8")));
                postEntity.addPart("model", new StringBody(shoes.getModel().getName(), "text/plain", Charset.forName("UTF-8")));
                postEntity.addPart("init_dist", new StringBody(shoes.getInitDist()));
                postEntity.addPart("date", new StringBody(shoes.getOwnDate()));
                postEntity.addPart("isDuty", new StringBody(shoes.getIsDuty()));
                // Description is optional; when null the part is left out rather than sent empty.
                if( shoes.getDescription() != null)
                    postEntity.addPart("Description", new StringBody(shoes.getDescription(), "text/plain", Charset.forName("UTF-8")));

                // The photo is attached only when the path names an existing regular file; a
                // missing or directory path still sends the request, just without a photo.
                if( photo_path != null) {
                    File photo = new File(photo_path);
                    if( photo.isFile() ) {
                        FileBody bin = new FileBody(photo);
                        postEntity.addPart("photo", bin);
                    }
                }
                return runCommand("addOwnerShoesVieName.php", postEntity);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Reached when a credential is missing or a StringBody could not be built; in both cases
        // the caller gets a FAIL RetVal instead of null.
        RetVal retVal = new RetVal();
        retVal.err_type = ErrorType.FAIL;
        return retVal;
    }

    /**
     * Updates existing shoes identified by shoes_id, sending the same fields and optional photo as
     * addOwnerShoes to the update script; the guard returns FAIL early so the multipart body is
     * never built without credentials.
     */
    public RetVal editOwnerShoes(Shoes shoes, String photo_path) {
        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal failVal = new RetVal();
            failVal.err_type = ErrorType.FAIL;
            return failVal;
        }

        MultipartEntity pe  = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            pe.addPart("auth", new StringBody(getAuth()));
            pe.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            pe.addPart("uid", new StringBody(_mw_pref.getUid()));
            pe.addPart("shoes_id", new StringBody(shoes.getId()));
            pe.addPart("brand", new StringBody(shoes.getModel().getBrandName(), "text/plain", Charset.forName("UTF-8")));
            pe.addPart("model", new StringBody(shoes.getModel().getName(), "text/plain", Charset.forName("UTF-8")));
            pe.addPart("init_dist", new StringBody(shoes.getInitDist()));
            pe.addPart("date", new StringBody(shoes.getOwnDate()));
            pe.addPart("isDuty", new StringBody(shoes.getIsDuty()));
            if( shoes.getDescription() != null)
                pe.addPart("Description", new StringBody(shoes.getDescription(), "text/plain", Charset.forName("UTF-8")));

            if( photo_path != null) {
                File photo = new File(photo_path);
                if( photo.isFile() ) {
                    FileBody newbin = new FileBody(photo);
                    pe.addPart("photo", newbin);
                }
            }
            // Returns the server's reply directly; the caller must check it, since nothing here
            // updates local state.
            return runCommand("updateOwnerShoesViaName.php", pe);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetVal retVal = new RetVal();
        retVal.err_type = ErrorType.FAIL;
        return retVal;
    }

    /**
     * Asks the server to delete the shoes whose id is taken from the given object; only the id is
     * sent.
     */
    public RetVal delOwnerShoes(Shoes shoes) {
        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal failVal = new RetVal();
            failVal.err_type = ErrorType.FAIL;
            return failVal;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("shoes_id", shoes.getId()));

        return runCommand("deleteOwnerShoes.php", params);
    }

    /**
     * Marks the given shoes as the default pair, sending only their id.
     */
    public RetVal setDefaultShoes(Shoes shoes) {
        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal failVal = new RetVal();
            failVal.err_type = ErrorType.FAIL;
            return failVal;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("shoes_id", shoes.getId()));

        return runCommand(SET_DEFAULT_SHOES, params);
    }

    /**
     * Marks a bike as default by its id string; the id is logged before any credential check, so
     * it is written out even when the call then fails.
     */
    public RetVal setDefaultBike(String bikeId) {
        Log.e(TAG, "setDefaultBike: " + bikeId );

        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal failVal = new RetVal();
            failVal.err_type = ErrorType.FAIL;
            return failVal;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("bike_id", bikeId));
        return runCommand(SET_DEFAULT_BIKE, params);
    }

    /**
     * Hits the same default-shoes script as setDefaultShoes, but takes the id directly for callers
     * that hold no Shoes object.
     */
    public RetVal setDefaultShoesNew(String shoesId) {
        if( _mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            RetVal failVal = new RetVal();
            failVal.err_type = ErrorType.FAIL;
            return failVal;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("shoes_id", shoesId));

        return runCommand(SET_DEFAULT_SHOES, params);
    }
}
