package com.hd.chinawallpaper.chinespictures.highquality.background.images;

/**
 * Pairs a saskatoon record with a long value.
 */
public class fuzzy {
    public saskatoon knocking;
    public long barriers;
}
