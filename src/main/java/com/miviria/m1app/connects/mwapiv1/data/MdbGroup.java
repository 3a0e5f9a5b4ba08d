/*
 * Holds an image URL string on top of what MdbObj provides; nothing is parsed here.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class MdbGroup extends MdbObj {

    String _img_url;
      
    public void setImgUrl(String imgUrl) {
        _img_url = imgUrl;
    }
    
    public String getImgUrl() {
        return _img_url;
    }
}
