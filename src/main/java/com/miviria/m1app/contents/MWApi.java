/*
 * Holds one cached API result row: its table row key, api id, query time and three strings.
 * MyCacheProviderUtilsImpl fills it from a cursor in createMWApi and turns it back into
 * ContentValues for insert or update.
 */
package com.miviria.m1app.contents;

public class MWApi {
    private long _id;
    private int _mwapi_id;
    private long _qdatetime;
    private String _qstr;
    private String _rstr;
    private String _ustr;

    public void setId(long id){
        _id = id;
    }

    public long getId(){
        return _id;
    }

    /**
     * queryApi reads bits 16 to 30 of this id as the cache timeout in minutes.
     */
    public void setMWApiId(int mwapi_id){
        _mwapi_id = mwapi_id;
    }

    public int getMWApiId(){
        return _mwapi_id;
    }

    public void setQDateTime(long qdatetime){
        _qdatetime=qdatetime;
    }

    public long getQDateTime(){
        return _qdatetime;
    }

    public void setQStr(String qstr){
        _qstr = qstr;
    }

    public String getQStr(){
        return _qstr;
    }

    public void setRStr(String rstr){
        _rstr = rstr;
    }

    public String getRStr(){
        return _rstr;
    }

    public void setUStr(String ustr){
        _ustr = ustr;
    }

    public String getUStr(){
        return _ustr;
    }
}
