/*
 * Holds one training exercise in one of two shapes, chosen by the constructor called. Type 1
 * carries an image, a YouTube key, reps, rest, body part, weight, times and seconds. Type 0
 * carries an intensity and a duration instead. Whichever fields the chosen constructor does not
 * set stay null, or 0 for secs, so readers should check getType before using shape-specific
 * fields.
 */
package com.miviria.m1app.datas;

public class TrainingSession {
    /**
     * Set to 1 or 0 only by the constructors; setType changes it without clearing or filling the
     * fields of the other shape.
     */
    private int type;
    private String name;
    private String intnesity;
    private String url;
    private String img;
    private String youtubeKey;
    private String duration;
    private String rep;
    private String rest;

    private String part;
    private String kg;
    private String times;
    private int secs;

    /**
     * Builds the type 1 shape; intnesity and duration stay null.
     */
    public TrainingSession(String name, String url, String img, String youtubeKey, String rep, String rest, String part, String kg, String times, int secs) {
        type = 1;
        this.name = name;
        this.url = url;
        this.img = img;
        this.youtubeKey = youtubeKey;
        this.rep = rep;
        this.rest = rest;
        this.part = part;
        this.kg = kg;
        this.times = times;
        this.secs = secs;
    }

    /**
     * Builds the type 0 shape; img, youtubeKey, part, kg and times stay null and secs stays 0.
     */
    public TrainingSession(String name, String intnesity, String url, String duration, String rep, String rest) {
        type = 0;
        this.name = name;
        this.intnesity = intnesity;
        this.url = url;
        this.duration = duration;
        this.rep = rep;
        this.rest = rest;
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntnesity() {
        return intnesity;
    }

    public void setIntnesity(String i) {
        intnesity = i;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getKg() {
        return kg;
    }

    public void setKg(String kg) {
        this.kg = kg;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * The only numeric field besides type, so it reads 0 rather than null when the type 0
     * constructor was used.
     */
    public int getSecs() {
        return secs;
    }

    public void setSecs(int secs) {
        this.secs = secs;
    }
}
