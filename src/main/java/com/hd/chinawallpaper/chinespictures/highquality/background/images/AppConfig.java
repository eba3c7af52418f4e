/*
 * Holds the app's ad settings in public fields, so Gson can read and write them without setters.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * Filled by Gson from the JSON stored under "tulip". Fields absent from the JSON stay null or
 * zero.
 */
public class AppConfig {
    public long schools;
    public long pubmed;
    public long budgetary;
    public long grouped;
    public long ezine;

    /**
     * Each dewalt field holds one placement line of eight comma-separated parts, in the form
     * AdsTest builds with line().
     */
    public String dewalt11, dewalt12, dewalt13, dewalt14, dewalt15, dewalt16;
    public String dewalt21, dewalt22, dewalt23, dewalt24, dewalt25, dewalt26;
    public String dewalt31, dewalt32, dewalt33, dewalt34, dewalt35, dewalt36;

    public String border;
    public String futures;
    public String declining;

    public String wounds;
}
