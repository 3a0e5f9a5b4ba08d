/*
 * Describes a shoe model: the brand it belongs to, by id and name, plus full and thumbnail image
 * strings, alongside what MdbObj holds.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class MdbShoesModel extends MdbObj {

    /**
     * Brand id and name are set independently; nothing keeps them consistent.
     */
    String _brand_id;
    String _brand_name;
    
    String _img;
    String _thumb_img;
    
    public void setBrandId(String brandId) {
        _brand_id = brandId;
    }
    
    public String getBrandId() {
        return _brand_id;
    }
    
    public void setBrandName(String brandName) {
        _brand_name = brandName;
    }
    
    public String getBrandName() {
        return _brand_name;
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
}
