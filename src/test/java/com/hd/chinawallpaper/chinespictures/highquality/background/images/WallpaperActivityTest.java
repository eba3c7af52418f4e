package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Gallery;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Test
    public void launchLoadsSettingsShowsEveryThumbnailAndWritesTheConfig() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

        // The bundled settings were decoded: the JPEG quality and the image resource type are set.
        int quality = Integer.parseInt(prefs.getString("sponsor", ""));
        assertTrue(quality >= 1 && quality <= 100);
        assertFalse(prefs.getString("lodge", "").isEmpty());
        assertEquals(1, prefs.getLong("parthapratim", 0));

        String[] thumbnails = activity.getResources().getStringArray(R.array.boob);
        assertEquals(activity.getResources().getStringArray(R.array.iniyavan).length, thumbnails.length);
        assertEquals(thumbnails.length, ((Gallery) activity.findViewById(R.id.mention)).getCount());

        saskatoon config = new Gson().fromJson(prefs.getString("tulip", ""), saskatoon.class);
        assertNotNull(config);
        assertEquals(prefs.getString("ratul11", ""), config.dewalt11);
        assertEquals(quality, prefs.getLong("ordinary", 0));
    }
}
