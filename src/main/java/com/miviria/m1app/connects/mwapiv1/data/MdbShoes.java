/*
 * Holds one pair of shoes as plain strings for distances, ownership date, flags, images,
 * description and rating, plus its shoe model and a header type. No value is parsed or checked;
 * setters store exactly what they are given, and getters return it, null included.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class MdbShoes extends MdbObj {

    /**
     * The three distances are stored separately; nothing here derives the total from the other
     * two.
     */
    String _dist;
    String _init_dist;
    String _total_dist;
    String _own_date;
    String _is_duty;
    String _default_shoes;//default shoes, default choice
    String _img;
    String _thumb_img;
    String _description;
    String _rating;
    
    /**
     * Stays -1 unless setHeaderType is called; it is an int, unlike the other scalar fields here.
     */
    int headerType = -1;

    /**
     * Created eagerly, so getModel returns a non-null model on a new instance; only
     * set_model(null) can make it null.
     */
    MdbShoesModel _model = new MdbShoesModel();
    
    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }
    
    public int getHeaderType() {
        return this.headerType;
    }
    
    public MdbShoesModel getModel() {
        return _model;
    }

    public void set_model(MdbShoesModel model) {
        _model = model;
    }
    
    public void setDist(String dist) {
        _dist = dist;
    }
    
    public String getDist() {
        return _dist;
    }
    
    public void setInitDist(String initDist) {
        _init_dist = initDist;
    }
    
    public String getInitDist() {
        return _init_dist;
    }
    
    public void setTotalDist(String totalDist) {
        _total_dist = totalDist;
    }
    
    public String getTotalDist() {
        return _total_dist;
    }
    
    public void setOwnDate(String ownDate) {
        _own_date = ownDate;
    }
    
    public String getOwnDate() {
        return _own_date;
    }
    
    public void setIsDuty(String isDuty) {
        _is_duty = isDuty;
    }
    
    public String getIsDuty() {
        return _is_duty;
    }
    
    public void setDefaultShoes(String default_shoes) {
        _default_shoes = default_shoes;
    }
    
    public String getDefaultShoes() {
        return _default_shoes;
    }
    public void setImg(String mImg) {
        _img = mImg;
    }
    
    public String getImg() {
        return _img;
    }
    
    public void setThumbImg(String thumbImg) {
        _thumb_img = thumbImg;
    }
    
    public String getThumbImg() {
        return _thumb_img;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    public String getDescription() {
        return _description;
    }
    
    public void setRating(String rating) {
        _rating = rating;
    }
    
    public String getRating() {
        return _rating;
    }
}
