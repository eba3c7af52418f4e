/*
 * Runs WallpaperActivity and the tenders screen under Robolectric and checks how AdManager picks a
 * placement, enforces daily, cadence and debt limits, handles no-fill errors and counts clicks.
 * Network type names and placement keys are read from the preferences the app fills at launch, so
 * test lines always match what the app stored. Every ad call is followed by idling the main
 * looper, so posted load, show and click callbacks finish before asserting. The SDK classes'
 * failNextLoad and clickNextShow hooks steer the outcome of the next load or show.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Opened when the test object is built, before launch, so a test can write overrides that the
     * activity reads at start.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
    /**
     * Set by launch(); render() and show() use it, so each test must launch first.
     */
    private WallpaperActivity activity;

    private WallpaperActivity launch() {
        activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs all queued main-thread messages, including callbacks the ad calls post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A config line: daily impression and click limits, offset, blocked requests, cadence, debt, network type, id. */
    private String line(long impressions, long blocked, long cadence, String type, String id) {
        // For example, line(100, 0, 1, "T", "id") gives "100,100,0,0,1,1000,T,id": 100
        // impressions, 100 clicks, offset 0, nothing blocked, cadence 1 and a debt limit of 1000.
        return impressions + ",100,0," + blocked + "," + cadence + ",1000," + type + "," + id;
    }

    private String admob(String id) {
        // The type is read from the app's preferences, so the line names AdMob exactly as the app
        // stored it.
        return line(100, 0, 1, prefs.getString("visiting", ""), id);
    }

    private String facebook(String id) {
        return line(100, 0, 1, prefs.getString("viking", ""), id);
    }

    private String unity(String id) {
        return line(100, 0, 1, prefs.getString("nutrient", ""), id);
    }

    private boolean show(String keyA, String lineA, String keyB, String lineB, String keyC, String lineC) {
        // Tries the three key and line pairs in order; tests pass empty strings for unused slots,
        // and the result is true when one placement showed.
        boolean result = AdManager.showFirstAvailable(activity, keyA, lineA, keyB, lineB, keyC, lineC);
        idle();
        return result;
    }

    private void render(int thumbnails) {
        render(activity, thumbnails);
    }

    /** Renders thumbnails through the gallery's adapter, as the gallery does when it draws them. */
    static void render(WallpaperActivity activity, int thumbnails) {
        Gallery gallery = activity.findViewById(R.id.mention);
        SpinnerAdapter adapter = gallery.getAdapter();
        // The modulo keeps any number of renders within the adapter's positions; an empty adapter
        // would divide by zero.
        for (int i = 0; i < thumbnails; i++)
            adapter.getView(i % adapter.getCount(), null, gallery);
        idle();
    }

    @Test
    public void thumbnailRendersShowTheMainScreenAdAndCountItsImpression() {
        launch();
        String placement = prefs.getString("worthwhile", "");
        String aggregate = prefs.getString("pogo", "");

        // Brings the activity's render counter up to 32 from whatever launch already counted,
        // without an ad yet; if launch counted 5, this renders 27.
        render(32 - activity.adCounter);
        assertEquals(0, AdManager.countImpressions(activity, placement));
        render(1);
        assertEquals(1, AdManager.countImpressions(activity, placement));
        // "pogo" is the aggregate key, so every placement's impression is counted there too.
        assertEquals(1, AdManager.countImpressions(activity, aggregate));
        assertEquals(placement, AdManager.lastShownPlacement());
        assertEquals(prefs.getString("jeremy", ""), prefs.getString("clear", ""));

        // After the first ad, every 26 renders ask for the next one.
        render(25);
        // 25 more renders leave the count at one; the 26th asks for the next ad.
        assertEquals(1, AdManager.countImpressions(activity, placement));
        render(1);
        assertEquals(2, AdManager.countImpressions(activity, placement));
    }

    @Test
    public void theFirstPlacementUnderItsDailyLimitIsChosen() {
        launch();
        String one = line(1, 0, 1, prefs.getString("visiting", ""), "first");
        // A line without all eight parts is no placement.
        String shortLine = one.substring(0, one.lastIndexOf(','));
        assertTrue(show("short", shortLine, "a", one, "b", facebook("second")));
        assertEquals("a", AdManager.lastShownPlacement());

        // "a" reached its one impression today, so the next placement shows.
        assertTrue(show("a", one, "b", facebook("second"), "c", unity("1#third")));
        assertEquals("b", AdManager.lastShownPlacement());
        assertEquals(1, AdManager.countImpressions(activity, "a"));
        assertEquals(1, AdManager.countImpressions(activity, "b"));

        // None under its limit, nor a line whose fourth or sixth part is no number: nothing is
        // chosen, loaded or shown.
        String none = line(0, 0, 1, prefs.getString("visiting", ""), "none");
        String noFourth = "1,100,0,x,1,1000," + prefs.getString("visiting", "") + ",fourth";
        String noSixth = "1,100,0,0,1,," + prefs.getString("visiting", "") + ",sixth";
        // Returns false because none of the three lines qualifies, so nothing starts loading.
        assertFalse(AdManager.loadFirstAvailable(activity, "x", none, "y", none, "z", none, false));
        assertFalse(show("x", none, "y", noFourth, "z", noSixth));
        assertEquals(0, AdManager.countImpressions(activity, "x"));
    }

    @Test
    public void theTypeNamePicksTheNetworkAndAUnityIdNamesGameAndPlacement() {
        launch();
        show("admob", admob("id"), "", "", "", "");
        show("facebook", facebook("id"), "", "", "", "");
        // The part before '#' names the game and the part after it names the placement.
        show("unity", unity("5#video"), "", "", "", "");
        assertEquals(1, AdManager.countImpressions(activity, "admob"));
        assertEquals(1, AdManager.countImpressions(activity, "facebook"));
        assertEquals(1, AdManager.countImpressions(activity, "unity"));
        // A shown Unity ad is used up: asking again loads a new one, whose click counts.
        UnityAds.clickNextShow();
        show("unity", unity("5#video"), "", "", "", "");
        assertEquals(1, clicks("unity"));

        // "other" matches no network, and "5" lacks '#', so neither line yields a placement or an
        // impression.
        show("other", line(100, 0, 1, "other", "id"), "", "", "", "");
        show("game", unity("5"), "", "", "", "");
        assertEquals(0, AdManager.countImpressions(activity, "other"));
        assertEquals(0, AdManager.countImpressions(activity, "game"));
        // Neither leaves a load pending, so the next placement still loads and shows.
        show("next", admob("id"), "", "", "", "");
        assertEquals(1, AdManager.countImpressions(activity, "next"));
    }

    @Test
    public void requestsAreBlockedUntilTheCadenceAllowsAndTheDebtIsBelowItsLimit() {
        launch();
        // Each start stores every configured placement's debt, drawn from 1 to "sponsor".
        long debt = prefs.getLong("airlines" + prefs.getString("worthwhile", ""), 0);
        assertTrue(debt >= 1 && debt <= Long.parseLong(prefs.getString("sponsor", "")));
        String cadence = line(100, 2, 3, prefs.getString("visiting", ""), "cadence");
        // With two requests blocked and a cadence of 3, the first and second requests show
        // nothing, the third shows, the sixth shows, and the rest in between do not.
        long[] shownAfter = {0, 0, 1, 1, 1, 2, 2};
        for (long shown : shownAfter) {
            show("k", cadence, "", "", "", "");
            assertEquals(shown, AdManager.countImpressions(activity, "k"));
        }
        // A debt of 1000 is not below the line's limit of 1000, so requests 8 and 9 show nothing,
        // although the cadence alone would have let request 9 show.
        prefs.edit().putLong("airlinesk", 1000).apply();
        show("k", cadence, "", "", "", "");
        show("k", cadence, "", "", "", "");
        assertEquals(2, AdManager.countImpressions(activity, "k"));

        // A cadence below one lets every request show.
        String everyTime = line(100, 0, 0, prefs.getString("visiting", ""), "every");
        show("e", everyTime, "", "", "", "");
        show("e", everyTime, "", "", "", "");
        assertEquals(2, AdManager.countImpressions(activity, "e"));
    }

    @Test
    public void aNoFillMarksThePlacementFullForTodayAndLoadsTheNext() {
        launch();
        // AdMob reports no fill and Audience Network reports 1001, so "a" and "b" are marked full
        // and "c" loads, which makes the call return true.
        com.google.android.gms.ads.interstitial.InterstitialAd.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        com.facebook.ads.InterstitialAd.failNextLoad(1001);
        assertTrue(AdManager.loadFirstAvailable(activity, "a", admob("a"), "b", facebook("b"), "c", unity("1#c"), false));
        idle();
        // A full placement is recorded as 9999 impressions today, which is above its limit of 100.
        assertEquals(9999, AdManager.countImpressions(activity, "a"));
        assertEquals(9999, AdManager.countImpressions(activity, "b"));
        // With "a" and "b" full, only "c" can show.
        assertTrue(show("a", admob("a"), "b", facebook("b"), "c", unity("1#c")));
        assertEquals("c", AdManager.lastShownPlacement());

        // Another Audience Network error only ends the load.
        com.facebook.ads.InterstitialAd.failNextLoad(2000);
        AdManager.loadFirstAvailable(activity, "d", facebook("d"), "e", admob("e"), "f", admob("f"), false);
        idle();
        assertEquals(0, AdManager.countImpressions(activity, "d"));
    }

    /** Today's clicks for the placement, as the click callbacks count them. */
    private long clicks(String placement) {
        // java.sql.Date prints the day as yyyy-mm-dd; with the dashes removed, the key is
        // "undercover" followed by eight date digits and the placement key.
        return prefs.getLong("undercover" + new java.sql.Date(System.currentTimeMillis()).toString().replace("-", "") + placement, 0);
    }

    @Test
    public void aClickIsCountedAndAPlacementAtItsClickLimitIsPassedOver() {
        launch();
        // The new lines are stored before tenders starts, so the screen reads click limits of 1
        // for all three placements.
        AppConfig config = new Gson().fromJson(prefs.getString("tulip", ""), AppConfig.class);
        config.dewalt21 = "100,1,0,0,1,1000," + prefs.getString("visiting", "") + ",a";
        config.dewalt22 = "100,1,0,0,1,1000," + prefs.getString("viking", "") + ",b";
        config.dewalt23 = "100,1,0,0,1,1000," + prefs.getString("nutrient", "") + ",1#c";
        prefs.edit().putString("tulip", new Gson().toJson(config)).apply();
        tenders screen = Robolectric.buildActivity(tenders.class).setup().get();
        idle();

        // Placement i uses network i, matching the order of the clickNextShow hooks below.
        String[] placements = {prefs.getString("shake", ""), prefs.getString("diazepam", ""), prefs.getString("population", "")};
        Runnable[] clickNextShow = {InterstitialAd::clickNextShow, com.facebook.ads.InterstitialAd::clickNextShow, UnityAds::clickNextShow};
        for (int i = 0; i < 3; i++) {
            clickNextShow[i].run();
            // Each click asks for an ad, and the first placement still under its click limit
            // shows.
            screen.findViewById(R.id.midwest).performClick();
            idle();
            // Each placement allows one click a day, so after its click the next one shows.
            assertEquals(placements[i], AdManager.lastShownPlacement());
            assertEquals(1, AdManager.countImpressions(screen, placements[i]));
            assertEquals(1, clicks(placements[i]));
            // The aggregate key gains one click per round, totalling 3.
            assertEquals(i + 1, clicks(prefs.getString("pogo", "")));
        }
    }

    @Test
    public void noAdLoadsOrShowsWhenTheConfigOffersNone() {
        AppConfig config = new AppConfig();
        config.pubmed = 0;
        config.border = "";
        // Written before launch; together with pubmed at 0 and an empty border, this leaves
        // AdManager.offer false.
        prefs.edit().putString("tulip", new Gson().toJson(config)).putLong("ordinary", Long.MAX_VALUE).apply();
        launch();
        assertFalse(AdManager.offer);
        // With offer false, even a valid AdMob line shows nothing.
        assertFalse(show("a", admob("a"), "", "", "", ""));
        // Forty renders pass the 33 that brought the first ad in the earlier test, yet still no
        // impression is counted.
        render(40);
        assertEquals(0, AdManager.countImpressions(activity, "a"));
        assertEquals(0, AdManager.countImpressions(activity, prefs.getString("pogo", "")));
    }
}
