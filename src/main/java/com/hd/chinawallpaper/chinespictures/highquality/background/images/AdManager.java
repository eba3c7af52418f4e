/*
 * Chooses, loads and shows full-screen interstitial ads from AdMob, Audience Network or Unity Ads,
 * keeping every setting, counter and cached config in one SharedPreferences file.
 * loadBundledSettings first stores decoded raw settings. initAds then reads them to reset static
 * state and seed per-placement counters. syncConfig applies the saved JSON config, and may replace
 * it from a Firebase node whose version is newer. Each config refresh picks the first of three
 * placements still under its daily caps and hands it to loadAd, whose SDK callbacks record
 * readiness in static flags and may show the ad at once; showFirstAvailable later reuses a
 * matching loaded ad through canShow, shouldBlock and showLoadedAd. All state is static, so every
 * caller and callback reads and overwrites the same fields.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class AdManager {


    /**
     * Guards loadAd so only one load runs at a time. Only the load callbacks clear it, so until
     * one of them runs every further loadAd call returns at once.
     */
    private static boolean loading=false;
    /**
     * Readiness of the AdMob ad for canShow. It is set only in the AdMob load callback and is
     * cleared at the start of every loadAd.
     */
    private static boolean adMobLoaded=false;
    /**
     * Readiness of the Unity ad. It is true from the Unity load callback until the ad starts
     * showing or the next loadAd begins.
     */
    private static boolean unityLoaded = false;
    /**
     * Copy of loadAd's autoShow argument. The load callbacks read it to decide whether to show at
     * once, and the failure callbacks pass it on to the retry.
     */
    private static boolean autoShow =false;
    /**
     * Entry of the last loadAd call. When auto-showing, the load callbacks take type,
     * estimatedClicks, probability and debt from it.
     */
    private static ConfigEntry currentAdConfig;
    /**
     * Counts loads since the last initAds call. Zero means nothing has been loaded, and canShow
     * then refuses.
     */
    private static int loadCount = 0;
    /**
     * Network type name of the last load. It is null before any load and after a selection that
     * finds nothing, and canShow then returns false.
     */
    private static String currentType;
    /**
     * Placement key of the last load. Impression counts in showLoadedAd and the 9999 marker
     * written by the failure callbacks are keyed by it.
     */
    private static String placementKey;
    /**
     * Placement id of the last load, passed to the SDK and compared in canShow. For Unity it holds
     * both ids joined by '#'.
     */
    private static String currentPlacementId;
    /**
     * Activity given to syncConfig. It is kept so the Firebase callbacks, which run after
     * syncConfig returns, still have one to use.
     */
    private static Activity appActivity;
    /**
     * Activity handed to the SDK load calls. canShow also requires it to be non-null, which holds
     * only after some loadAd call.
     */
    private static Activity loadActivity;
    private static long adOffset;
    /**
     * Most recent activity seen by a load, a selection or canShow. SDK callbacks use it for
     * preferences and for the retry call, so a later caller replaces the activity that an earlier
     * load's callbacks will use.
     */
    private static Activity currentActivity;
    /**
     * Context for debug toasts on the show path. showFirstAvailable sets it before showing.
     */
    private static Context toastContext;

    /**
     * Set from syncConfig's argument and read by refreshConfig as the autoShow flag. With true,
     * every config refresh shows the ad as soon as it loads.
     */
    private static boolean alwaysLoad = false;

    /**
     * The three type names come from preferences in initAds. Before that they are null, and
     * type.equals(null) is false, so no branch in loadAd, canShow or showLoadedAd matches.
     */
    private static String typeAdMob;
    private static String typeFacebook;
    private static String typeUnity;

    /**
     * Current Audience Network ad object. Each Facebook load creates a fresh one, and it is
     * cleared on dismissal, click or error.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Holds the loaded AdMob interstitial. It is cleared when the ad starts showing, so one loaded
     * ad is shown at most once.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;

    /**
     * Parts of a Unity placement id, split on '#' in loadAd. unityPlacement is also used later by
     * showLoadedAd.
     */
    private static String unityGameId = "";
    private static String unityPlacement = "";

    /**
     * Created in each Unity load and passed to UnityAds.show. canShow also treats null as not
     * ready.
     */
    private static IUnityAdsShowListener unityShowListener;

    /**
     * Set in syncConfig only when the device is online. pushSettings and fetchRemoteConfig read
     * it, and they are reached only from that online path.
     */
    private static FirebaseDatabase database;

    /**
     * Fallback text used when "sponsor" or "provides" is missing, so those integer parses depend
     * on "departed" holding a number.
     */
    private static String departedValue;

    /**
     * Parsed from "provides" in initAds. A value that is not an int makes initAds throw
     * NumberFormatException.
     */
    private static int providesCount = 0;

    /**
     * Set by refreshConfig with a pubmed percent chance on each refresh. While it is false,
     * loadFirstAvailable and showFirstAvailable neither load nor show.
     */
    public static boolean offer;

    /**
     * Read from "armada" in initAds and appended to error log messages.
     */
    private static String logSuffix;

    /**
     * Guards showLoadedAd against a second show call. Most show callbacks clear it as soon as the
     * ad is displayed, so it only covers the gap between show() and display.
     */
    private static boolean showing = false;

    /**
     * idA to idF keep the last placement keys and templates passed to loadFirstAvailable. The load-failure
     * callbacks use them to rerun the same selection.
     */
    private static String idA;
    private static String idB;
    private static String idC;
    private static String idD;
    private static String idE;
    private static String idF;

    /**
     * Placement passed to the most recent showLoadedAd. The click callbacks count clicks against
     * it, and it can differ from placementKey, which is used for impressions.
     */
    private static String placement;
    /**
     * Version read from the Firebase "barriers" child. When the node is empty it is replaced by
     * defaultTimestamp.
     */
    private static Long remoteTimestamp;
    /**
     * Version given to the bundled defaults, parsed from "sponsor" in initAds.
     */
    private static long defaultTimestamp;
    /**
     * Application context of the last load, used for debug toasts in loadAd.
     */
    private static Context appContext;
    /**
     * Set to "" in initAds. It serves as the default for string lookups and as the marker for a
     * missing saved config, and it is null until initAds runs.
     */
    private static String emptyString;
    private static String separator;
    private static SharedPreferences prefs;
    /**
     * Controls whether errors are also shown as toasts. refreshConfig recomputes it and initAds
     * clears it.
     */
    private static boolean debug = false;
    private static boolean shownFlag = false;

    /**
     * Version of the locally saved config. initAds and syncConfig set it, and syncConfig compares
     * it with remoteTimestamp.
     */
    private static Long savedTimestamp;

    // Picks the first of three placements still under its daily impression and click limits and loads it.
    public static boolean loadFirstAvailable(Activity activity,
                                   String keyA, String templateA,
                                   String keyB, String templateB,
                                   String keyC, String templateC, boolean _autoShow
    ) {
        // Kept in statics before selection so a failed load can call loadFirstAvailable again with the same
        // three choices.
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // The statics pair up as keyA in idA with templateA in idB, keyB in idC with templateB in
        // idD, and keyC in idE with templateC in idF. This is the order in which the retry call
        // passes them back.
        idC = keyB;
        idF = templateC;
        idB = templateA;
        idA = keyA;
        idD = templateB;
        idE = keyC;
        // A null template becomes "", so ConfigEntry always receives a string and a later retry
        // sees "" rather than null.
        if (idB == null) idB = "";
        ConfigEntry configA = new ConfigEntry(idB);
        if (idD == null) idD = "";
        ConfigEntry configB = new ConfigEntry(idD);
        if (idF == null) idF = "";
        ConfigEntry configC = new ConfigEntry(idF);

        prefs.getLong("labelled", 0);
        // When offer is false, nothing is chosen and false is returned, although the retry statics
        // above have already been replaced.
        if (offer) {

            // Only A's counts are read up front. B's and C's are read only when the earlier
            // placement fails its check.
            long totalImpressionsA = countImpressions(activity, keyA);
            long totalClickA = countClicks(activity, keyA);

            ConfigEntry bestConfig = null;
            String typeName = " ";

            // Placements are tried in the order A, B, C. The first one with a non-empty placementId,
            // today's impressions below impressionLimit and today's clicks below clickLimit wins. If
            // none qualifies, nothing loads and the current type and placement are cleared.
            if (!configA.placementId.equals("") && totalImpressionsA < configA.impressionLimit && totalClickA < configA.clickLimit) {
                bestConfig = configA;
                typeName = keyA;
            } else {
                long totalImpressionsB = countImpressions(activity, keyB);
                long totalClickB = countClicks(activity, keyB);
                if (!configB.placementId.equals("") && totalImpressionsB < configB.impressionLimit && totalClickB < configB.clickLimit) {
                    bestConfig = configB;
                    typeName = keyB;
                } else {
                    long totalImpressionsC = countImpressions(activity, keyC);
                    long totalClickC = countClicks(activity, keyC);
                    if (!configC.placementId.equals("") && totalImpressionsC < configC.impressionLimit && totalClickC < configC.clickLimit) {
                        bestConfig = configC;
                        typeName = keyC;
                    }
                }
            }
            // These are stored in statics so later code can read the choice after this call
            // returns.
            chosenAd = bestConfig;
            chosenId = typeName;
            if (chosenAd ==null)
            {
                // With these cleared, canShow refuses every show request until loadAd runs again.
                currentType=null;
                currentPlacementId = null;
                return false;
            }
            // activeAd is shared with showFirstAvailable, which overwrites it on its next call.
            activeAd = chosenAd;
            // A call to loadAd while another load is in progress is dropped, yet true is still
            // returned.
            loadAd(chosenAd,activity,chosenId,_autoShow);
            return true;
        }
        return false;
    }

    /**
     * Show path: picks a placement by the same daily-limit rules as loadFirstAvailable. It shows the ad if
     * that placement is already loaded and allowed; otherwise it starts a load that shows the ad
     * once it arrives.
     */
    public static boolean showFirstAvailable(Activity activity,
                                    String keyA, String templateA,
                                    String keyB, String templateB,
                                    String keyC, String templateC
    ) {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // Set first so that the B and C counts below, and the SDK callbacks of any load started
        // here, use this activity.
        currentActivity = activity;
        // Unlike loadFirstAvailable, this does not copy the arguments into idA to idF. A failed
        // load started from here therefore retries with the choices from the last
        // loadFirstAvailable call.
        if (templateA == null) templateA = "";
        ConfigEntry configA = new ConfigEntry(templateA);
        if (templateB == null) templateB = "";
        ConfigEntry configB = new ConfigEntry(templateB);
        if (templateC == null) templateC = "";
        ConfigEntry configC = new ConfigEntry(templateC);

        prefs.getLong("labelled", 0);
        if (offer) {

            long totalImpressionsA = countImpressions(activity, keyA);
            long totalClickA = countClicks(activity, keyA);


            // Reset before selection. If no placement qualifies, activeAd stays null and the
            // method returns false.
            activeAd = null;
            lastPlacement = " ";
            if (!configA.placementId.equals("") && totalImpressionsA < configA.impressionLimit && totalClickA < configA.clickLimit) {
                activeAd = configA;
                lastPlacement = keyA;
            } else {
                long totalImpressionsB = countImpressions(currentActivity, keyB);
                long totalClickB = countClicks(currentActivity, keyB);
                if (!configB.placementId.equals("") && totalImpressionsB < configB.impressionLimit && totalClickB < configB.clickLimit) {
                    activeAd = configB;
                    lastPlacement = keyB;
                } else {
                    long totalImpressionsC = countImpressions(currentActivity, keyC);
                    long totalClickC = countClicks(currentActivity, keyC);
                    if (!configC.placementId.equals("") && totalImpressionsC < configC.impressionLimit && totalClickC < configC.clickLimit) {
                        activeAd = configC;
                        lastPlacement = keyC;
                    }
                }
            }
            if (activeAd != null ) {
                // canShow fails when the loaded ad belongs to a different type or placement. A new
                // load with autoShow is then started, and true is returned even though nothing was
                // shown yet.
                if (!canShow(activity, activeAd.type,activeAd.placementId))

                {
                    loadAd(activeAd,activity,lastPlacement,true);
                    return true;
                }
                // shouldBlock also increments the request counter, so every call reaching here
                // counts as one request, shown or not.
                if (!shouldBlock(activity,lastPlacement,activeAd.estimatedClicks,activeAd.probability,activeAd.debt)) {
                    try {
                        liveActivity = activity;
                        // Debug toasts from the catch below and from showLoadedAd use this
                        // context.
                        toastContext = activity.getApplicationContext();
                        // showLoadedAd attributes later clicks to lastPlacement passed here, but
                        // it counts the impression against placementKey from the last load.
                        showLoadedAd(activity, activeAd.type,lastPlacement);
                        return true;
                    } catch (Exception ex) {
                        // An exception here is logged, and the method falls through to return
                        // false.
                        Log.e("faucet", ex.getMessage() + logSuffix);
                        if (debug)
                            Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the last load matches this type and placement id and that network reports a
     * ready ad.
     */
    private static boolean canShow(Activity activity, String type, String placementId) {
        // Updated before any check, so even a refused call changes the activity that later
        // callbacks use.
        currentActivity = activity;
        if (currentType==null) return false;
        if (!currentType.equals(type)) return false;
        // currentPlacementId is set together with currentType in loadAd and cleared with it in
        // loadFirstAvailable, so it is non-null whenever this line is reached.
        if (!currentPlacementId.equals(placementId)) return false;
        if (loadActivity==null) return false;

        if (activity == null) return false;
        // Any exception from the SDK checks below is logged and treated as not ready.
        try {

            // nothing has been loaded yet
            if (loadCount == 0) {
                return false;
            }
            // AdMob readiness comes from the adMobLoaded flag, while Facebook asks the ad object
            // itself. Unity relies on unityLoaded, which is set in its load callback and cleared
            // when the ad shows.
            if (type.equals(typeAdMob)) {
                if (adMobInterstitial == null) return false;
                return adMobLoaded;
            } else if (type.equals(typeFacebook)) {
                if (facebookInterstitial == null) return false;
                return facebookInterstitial.isAdLoaded();
            } else if (type.equals(typeUnity)) {
                if (unityShowListener==null) return false;
                return unityLoaded;
            }
        } catch (Exception ex) {
            Log.e("faucet", ex.getMessage() + logSuffix);
            if (debug)
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    // Counts a request for the placement; returns false only when this request may be shown.
    private static Boolean shouldBlock(Activity activity, String placement,Long estimatedClicks,Long probability,Long debt) {
        // estimatedClicks, probability and debt are Long values unboxed in the comparisons below,
        // so a null among them throws NullPointerException.
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String countKey = "directions" + placement;
        // The "directions" counter grows on every request and is never reset here, so the cadence
        // below runs over the whole lifetime of the preferences.
        Long totalCount = prefs.getLong(countKey, 0);
        // Example: a stored count of 4 makes this the 5th request. The 5 is written back before
        // the checks, so a blocked request still advances the count.
        long recentAdClicks = totalCount+1;
        editor.putLong(countKey, recentAdClicks);
        editor.apply();

        SharedPreferences statsPrefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

        // This code writes "airlines" values only in initAds, where each is a random number from 1
        // to the "sponsor" value. Whether a placement can show at all is therefore settled once
        // per init.
        Long totalClicks = statsPrefs.getLong("airlines" +placement , 0);
        // The first estimatedClicks requests are always blocked. After that, every probability-th
        // request may show. Example: estimatedClicks 2 and probability 3 give differences 0, 1, 2,
        // 3 for requests 3, 4, 5, 6, so requests 3, 6, 9 and so on may show. probability must be
        // non-zero, because % by zero throws ArithmeticException.
        if (recentAdClicks > estimatedClicks ) {
            long difference = recentAdClicks - estimatedClicks-1;
            boolean show = difference % probability == 0;
            // Even on a cadence hit, the ad shows only while the stored "airlines" count for this
            // placement is below debt.
            if (show && totalClicks < debt) return false;
        }
        // true means blocked: the request is within the first estimatedClicks, falls between
        // cadence hits, or the "airlines" count has reached debt. With debt 1, every placement
        // seeded by initAds is blocked, because its seed is at least 1.
        return true;
    }


    // Today's impression count for the placement.
    public static long countImpressions(Activity activity, String placement)
    {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        String dateSK = new Date(System.currentTimeMillis()).toString();
        if (dateSK == null)
            dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
        // java.sql.Date.toString gives yyyy-mm-dd in the local time zone, and the dashes are
        // dropped. Each day therefore gets a new key, which makes the count restart at 0 every
        // day, while older keys stay in the preferences.
        dateSK = "horizontal" + dateSK.replace("-", "") + placement;
        // A missing key reads as 0, so a placement not shown today counts 0. The failure callbacks
        // write 9999 under this same key to exclude a placement for the rest of the day.
        return prefs.getLong(dateSK, 0);
    }
    // Today's click count for the placement.
    private static long countClicks(Activity activity, String placement)
    {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        String dateSK = new Date(System.currentTimeMillis()).toString();
        if (dateSK == null)
            dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
        // Same per-day key scheme as countImpressions, but with the "undercover" prefix used by the click
        // callbacks.
        dateSK = "undercover" + dateSK.replace("-", "") + placement;
        // Each network's click callback increments this key, using the placement last passed to
        // showLoadedAd.
        return prefs.getLong(dateSK, 0);
    }

    /**
     * Applies the saved config. It rolls offer from pubmed and sets debug from border, then
     * selects and loads from three placements whose keys come from preferences and whose templates
     * are dewalt11, dewalt12 and dewalt13.
     */
    private static void refreshConfig(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // "tulip" must already hold JSON. Gson returns null for an empty string, and the next line
        // would then throw. syncConfig and initAds write defaults through saveConfig before this
        // runs.
        AppConfig settings = gson.fromJson(prefs.getString("tulip", emptyString), AppConfig.class);
        // A new Random on each call, so every refresh rolls independently.
        Random ran = new Random();
        // x is uniform in 1..100, so offer is true with a chance of pubmed percent. For example,
        // pubmed 30 gives 30%, 100 or more always passes, and 0 or less never does.
        int x = ran.nextInt(100) + 1;
        if (x > settings.pubmed)
            offer=false;
        else
            offer=true;

        String debugKey = prefs.getString("vince", emptyString);
        // Debug toasts are enabled only when the configured border equals the stored "vince"
        // value.
        if (settings.border.equals(debugKey))
            debug=true;
        else
            debug=false;
        // These are the same preference values that initAds reads as admob22, admob24 and admob11,
        // so these three placements have "airlines" counters seeded there.
        String openKey = prefs.getString("worthwhile", emptyString);
        String startKey = prefs.getString("predicting", emptyString);
        String pauseKey = prefs.getString("believed", emptyString);
        // Every refresh immediately reselects a placement and starts a load, using the alwaysLoad
        // flag as autoShow.
        loadFirstAvailable(activity,openKey, settings.dewalt11, startKey, settings.dewalt12,pauseKey, settings.dewalt13,alwaysLoad);
    }

    /**
     * Startup: applies the local config first, then checks the remote timestamp and pulls the
     * remote config only when it is newer than the saved one.
     */
    public static void syncConfig(Activity activity, boolean alwaysLoad) {
        // Must run first, because it sets emptyString, defaultTimestamp and the type names that
        // everything below reads.
        initAds(activity);
        final SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // Kept in a static because the Firebase callbacks below run after this method returns.
        appActivity=activity;
        String value =prefs.getString("tulip", emptyString);
        // Must be set before refreshConfig below, which reads it as autoShow.
        AdManager.alwaysLoad=alwaysLoad;
        Gson gson = new Gson();
        // Example: with "tulip" empty, any stored "ordinary" value is ignored and the version
        // stays 0, so the defaults are written below.
        savedTimestamp = 0l;
        if (!value.equals(emptyString))
            savedTimestamp = prefs.getLong("ordinary", 0);
        // A zero timestamp means no saved config, or a saved config with no timestamp. The bundled
        // defaults are written and treated as the current version.
        if (savedTimestamp == 0l) {
            saveConfig(activity);
            savedTimestamp = defaultTimestamp;
        }
        // Runs before the network check, so ads are chosen from local settings even when offline
        // or before Firebase answers.
        refreshConfig(activity);
        if (isOnline(activity)) {
            try {
                remoteTimestamp = null;
                // This runs on every online sync. The database path is the "chrysler" value
                // followed by the "frankie" value.
                FirebaseApp.initializeApp(activity);
                database = FirebaseDatabase.getInstance();
                String dbUrl = prefs.getString("chrysler",emptyString);
                String dbKey = prefs.getString("frankie",emptyString);
                DatabaseReference where = database.getReference(dbUrl + dbKey);
                where.child("barriers").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        remoteTimestamp = snapshot.getValue(Long.class);

                        // No remote timestamp means the database node is empty. The local defaults
                        // are uploaded, and the default timestamp is used for the comparison.
                        if (remoteTimestamp == null) {
                            pushSettings(appActivity);
                            remoteTimestamp = defaultTimestamp;
                        }
                        // Equal timestamps skip the download. Only a strictly newer remote version
                        // replaces the local config.
                        if (remoteTimestamp > savedTimestamp) {
                            // fetchRemoteConfig rereads the node and calls refreshConfig. A newer
                            // remote config therefore triggers a second selection and load after
                            // the local one.
                            fetchRemoteConfig(appActivity);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A cancelled read is ignored apart from the debug toast, and the local
                        // config stays in use.
                        if (debug)
                            Toast.makeText(appActivity, error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });
            } catch (Exception ex) {
                // Setup errors leave the already applied local config in place.
                if (debug)
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uploads the bundled defaults to the database node named by "chrysler" plus "frankie".
     * Requires database to be set by syncConfig first.
     */
    private static void pushSettings(Activity appActivity) {
        SharedPreferences prefs = appActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // Built from the bundled "ratul" keys, not from the saved "tulip" JSON, with ezine fixed
        // at 0. This is the same way saveConfig builds the defaults.
        AppConfig settings = new AppConfig();
        settings.dewalt22 = prefs.getString("ratul22", "");
        settings.ezine = 0;
        settings.dewalt24 = prefs.getString("ratul24", "");
        settings.dewalt34 = prefs.getString("ratul34", "");
        settings.dewalt35 = prefs.getString("ratul35", "");
        // Long.parseLong throws NumberFormatException on an empty string, so "bristol",
        // "bacteria", "anuraganuraag" and "raises" must already be present, as stored by
        // loadBundledSettings.
        settings.schools = Long.parseLong(prefs.getString("bristol", emptyString));
        settings.dewalt26 = prefs.getString("ratul26", "");
        settings.futures = prefs.getString("choices", emptyString);
        settings.budgetary = Long.parseLong(prefs.getString("bacteria", emptyString));
        settings.dewalt23 = prefs.getString("ratul23", "");
        settings.dewalt12 = prefs.getString("ratul12", "");
        settings.pubmed = Long.parseLong(prefs.getString("anuraganuraag", emptyString));
        settings.dewalt21 = prefs.getString("ratul21", "");
        settings.dewalt31 = prefs.getString("ratul31", "");
        settings.dewalt15 = prefs.getString("ratul15", "");
        settings.wounds = prefs.getString("inception", emptyString);
        settings.dewalt33 = prefs.getString("ratul33", "");
        settings.dewalt11 = prefs.getString("ratul11", "");
        settings.border = prefs.getString("farm", emptyString);
        settings.dewalt36 = prefs.getString("ratul36", "");
        settings.dewalt16 = prefs.getString("ratul16", "");
        settings.dewalt13 = prefs.getString("ratul13", "");
        settings.dewalt25 = prefs.getString("ratul25", "");
        settings.dewalt32 = prefs.getString("ratul32", "");
        settings.dewalt14 = prefs.getString("ratul14", "");
        settings.declining = prefs.getString("characters", emptyString);
        settings.grouped = Long.parseLong(prefs.getString("raises", emptyString));
        VersionedAppConfig wrapper = new VersionedAppConfig();
        // The uploaded version is defaultTimestamp, the same value saveConfig stores locally, so a
        // fresh install does not download right after uploading.
        wrapper.barriers=defaultTimestamp;
        wrapper.knocking = settings;
        String dbUrl = prefs.getString("chrysler",emptyString);
        String dbKey = prefs.getString("frankie",emptyString);
        // setValue replaces the whole node, keeping the barriers version and the knocking config
        // together so that fetchRemoteConfig can read them back as one VersionedAppConfig.
        final DatabaseReference where = database.getReference(dbUrl + dbKey);
        where.setValue(wrapper);
    }

    /**
     * Downloads the whole node once as a VersionedAppConfig. If one is present, it is saved as the
     * local config and reapplied; a null result leaves the local settings unchanged.
     */
    private static void fetchRemoteConfig(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        String dbUrl = prefs.getString("chrysler",emptyString);
        String dbKey = prefs.getString("frankie",emptyString);
        DatabaseReference where = database.getReference(dbUrl + dbKey);
        where.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                VersionedAppConfig wrapper = snapshot.getValue(VersionedAppConfig.class);
                if (wrapper != null) {
                    // Uses the static appActivity rather than the parameter. syncConfig passes
                    // appActivity in, so both refer to the same activity.
                    SharedPreferences.Editor prefsE = appActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE).edit();
                    Gson gson = new Gson();
                    // The config and its version are saved together, so the next startup compares
                    // against this downloaded version.
                    prefsE.putString("tulip", gson.toJson(wrapper.knocking));
                    prefsE.putLong("ordinary", wrapper.barriers);
                    prefsE.apply();
                    // Reapplies the new config at once, which also reselects a placement and
                    // starts a load.
                    refreshConfig(appActivity);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Unlike the other Firebase error handlers, this toast is shown even when debug is
                // off.
                Toast.makeText(appActivity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Decodes the bundled raw settings and stores each quoted key/value pair in preferences.
    public static void loadBundledSettings(Activity activity) {
        // Must run before initAds and saveConfig, whose number parses depend on the keys stored
        // here.
        SharedPreferences prefsE = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        BufferedReader reader = null;
        try {
            Resources res = activity.getResources();
            // The raw resource holds hex text, which decodeXor turns back into lines.
            InputStream raw = res.openRawResource(R.raw.ramada);
            reader = new BufferedReader(new InputStreamReader(raw));
            // The buffer is sized from available(), and the whole resource is read in a single
            // read call.
            int size = raw.available();
            char[] buffer = new char[size];
            reader.read(buffer);
            reader.close();
            String data = new String(buffer);
            // The XOR key is built at run time from these two strings using encodeXor.
            String pass = encodeXor("com.hd.chinawallpaper.chinespictures.highquality.background.imagesgoogle", "segami.dnuorgkcab.ytilauqhgih.serutcipsenihc.repapllawanihc.dh.moc");
            // decodeXor needs an even number of hex digits. Its StringIndexOutOfBoundsException,
            // and a NumberFormatException for a bad digit, are not caught by the IOException
            // handler below.
            data = decodeXor(data, pass);
            SharedPreferences.Editor prefsEditor = prefsE.edit();
            // If lines end in "\r\n", the '\r' stays on each line but lands after index 3.
            // Example: "k":"v" followed by '\r' splits into "", k, ":", v and "\r", so the stored
            // value is unaffected.
            String[] lines = data.split("\n");
            for (String line : lines) {
                // A line such as "k":"v" splits on double quotes into "", k, ":", v. Index 1
                // becomes the key and index 3 the value. Lines with fewer than four pieces are
                // skipped, and a later line with the same key overwrites an earlier one.
                String[] entry = line.split("\"");
                if (entry.length > 3)
                    prefsEditor.putString(entry[1], entry[3]);
            }
            // apply writes to disk in the background, but in-memory reads see the values at once,
            // so initAds can run straight after.
            prefsEditor.apply();
        } catch (IOException ex) {
            // Read errors are only logged, and the preferences keep whatever values they already
            // held.
            Log.e("ContentValues", ex.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex2) {
                    Log.e("ContentValues", ex2.getMessage());
                }
            }
        }
    }

    // XORs hex-encoded text with the repeated key.
    private static String decodeXor(String message, String pass) {
        // pass must be non-empty whenever the message has two or more digits, because doubling an
        // empty key never ends the loop below.
        StringBuilder result = new StringBuilder();

        // Each output character uses two hex digits, so the key needs at least half the message
        // length. It is doubled until it does.
        while (pass.length() < message.length() / 2) {
            pass = pass + pass;
        }

        // The message must have an even length of hex digits; an odd length makes substring throw.
        // Example: "20" XOR 'a' (0x61) gives 0x41, which is 'A'.
        for (int i = 0; i < message.length(); i += 2) {
            String code = message.substring(i, i + 2);
            // Key character i/2 pairs with output character i/2, so the key advances once per hex
            // pair.
            String asciiCode = Character.toString((char) (Integer.parseInt(code, 16) ^ pass.charAt(i / 2)));
            result = result.append(asciiCode);
        }

        return result.toString();
    }

    // XORs text with the repeated key and returns the result as hex.
    static private String encodeXor(String message, String pass) {
        // Each character uses one key character, so the key is doubled until it is at least as
        // long as the message.
        while (pass.length() < message.length()) {
            pass = pass + pass;
        }
        // The key must be non-empty here too. An empty message returns "".
        String target = "";
        for (int acc = 0; acc < message.length(); acc++) {
            String code2 = Integer.toHexString(Integer.valueOf(message.charAt(acc)) ^ Integer.valueOf(pass.charAt(acc)));
            // The result is padded to two hex digits so decodeXor can read it in pairs. For
            // example, 'a' XOR 'a' gives 0, written as "00", and 'a' XOR ' ' gives "41". A result
            // above 0xFF yields more than two digits.
            if (code2.length() < 2) code2 = "0" + code2;
            // The first pair replaces the empty start and later pairs are appended, which gives
            // the same result as always appending.
            if (acc == 0) target = code2;
            else target = target + code2;
        }
        return target;
    }

    /**
     * Returns the placement passed to the last showLoadedAd call, or null if none has been shown.
     */
    public static String lastShownPlacement() {
        return placement;
    }

    /**
     * Reports whether there is a connected active network. syncConfig uses it to skip the Firebase
     * check entirely when offline.
     */
    private static boolean isOnline(Activity activity) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission. No active network counts
        // as offline.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        return (netinfo != null && netinfo.isConnected());
    }

    /**
     * Writes the bundled defaults as the saved config, with defaultTimestamp as its version. Any
     * remote config with a larger timestamp will replace it.
     */
    private static void saveConfig(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // Filled from the bundled "ratul" keys and the other keys stored by loadBundledSettings.
        // Long.parseLong throws NumberFormatException when "bacteria", "raises", "anuraganuraag"
        // or "bristol" is missing or not a number.
        AppConfig settings = new AppConfig();

        settings.dewalt15 = prefs.getString("ratul15", "");
        settings.dewalt14 = prefs.getString("ratul14", "");
        settings.dewalt35 = prefs.getString("ratul35", "");
        settings.dewalt33 = prefs.getString("ratul33", "");
        settings.dewalt21 = prefs.getString("ratul21", "");
        settings.dewalt32 = prefs.getString("ratul32", "");
        settings.dewalt23 = prefs.getString("ratul23", "");
        settings.dewalt34 = prefs.getString("ratul34", "");
        settings.budgetary = Long.parseLong(prefs.getString("bacteria", emptyString));
        settings.grouped = Long.parseLong(prefs.getString("raises", emptyString));
        settings.dewalt11 = prefs.getString("ratul11", "");
        settings.dewalt36 = prefs.getString("ratul36", "");
        settings.dewalt31 = prefs.getString("ratul31", "");
        settings.declining = prefs.getString("characters", emptyString);
        settings.futures = prefs.getString("choices", emptyString);
        settings.dewalt12 = prefs.getString("ratul12", "");
        settings.wounds = prefs.getString("inception", emptyString);
        settings.dewalt16 = prefs.getString("ratul16", "");
        settings.pubmed = Long.parseLong(prefs.getString("anuraganuraag", emptyString));
        settings.schools = Long.parseLong(prefs.getString("bristol", emptyString));
        settings.dewalt22 = prefs.getString("ratul22", "");
        settings.dewalt25 = prefs.getString("ratul25", "");
        settings.dewalt24 = prefs.getString("ratul24", "");
        settings.ezine = 0;
        settings.border = prefs.getString("farm", emptyString);
        settings.dewalt13 = prefs.getString("ratul13", "");
        settings.dewalt26 = prefs.getString("ratul26", "");
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The version and the JSON go in one apply, so they are written together.
        prefsEditor.putLong("ordinary", defaultTimestamp);
        prefsEditor.putString("tulip", json);
        prefsEditor.apply();
    }

    /**
     * Initializes the AdMob and Audience Network SDKs and resets the static state. It must run
     * before any load or show.
     */
    public static void initAds(Activity activity) {
        // The completion listener is empty and nothing waits for it, so a load can be requested
        // before the SDK finishes initializing.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AudienceNetworkAds.initialize(activity);
        // Set before any lookup below uses it as a default.
        emptyString = "";
        separator = "-";
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        departedValue = prefs.getString("departed", emptyString);
        // "sponsor" falls back to "departed" and must parse as an int. nextInt below also needs it
        // to be positive, or it throws IllegalArgumentException.
        int random = Integer.parseInt(prefs.getString("sponsor", departedValue));
        // The same "sponsor" value also serves as the default config version.
        defaultTimestamp = Long.parseLong(prefs.getString("sponsor", departedValue));
        // Each of these preference values names a placement key, and the "airlines" counters below
        // are written under them.
        String unity14 = prefs.getString("referendum", emptyString);
        String unity12 = prefs.getString("garfield", emptyString);
        String admob13 = prefs.getString("solicitors", emptyString);
        String unity13 = prefs.getString("lambodar", emptyString);
        String admob22 = prefs.getString("worthwhile", emptyString);
        String fb14 = prefs.getString("population", emptyString);
        String fb13 = prefs.getString("wichita", emptyString);
        String unity11 = prefs.getString("unesco", emptyString);
        String admob12 = prefs.getString("issued", emptyString);
        String admob11 = prefs.getString("believed", emptyString);
        String admob15 = prefs.getString("diazepam", emptyString);
        String admob13r = prefs.getString("charset", emptyString);
        String unity15 = prefs.getString("repealed", emptyString);
        String admob21 = prefs.getString("concerts", emptyString);
        String fb21 = prefs.getString("importers", emptyString);
        String admob23r = prefs.getString("shake", emptyString);
        String unity22 = prefs.getString("shower", emptyString);
        String admob24 = prefs.getString("predicting", emptyString);

        // Resets the load and show guards, so a load started before this call no longer blocks new
        // loads.
        loading = false;
        // offer stays true until the next refreshConfig roll replaces it.
        offer = true;
        showing = false;
        debug = false;

        SharedPreferences prefsE = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsE.edit();
        // These three counters are reset to zero on every init.
        editor.putLong("putnam", 0);
        editor.putLong("predators", 0);
        editor.putLong("since", 0);
        Random wobblyness = new Random();
        // Each seed is uniform in 1..random. Example: with random 5 and a placement debt of 3,
        // shouldBlock allows cadence hits only for seeds 1 and 2, a 40% chance that holds until
        // the next init. If two of these preference values are equal, the later put wins for that
        // key.
        int one = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob11, one);
        int two = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob13, two);
        int three = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity11, three);
        int four = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity12, four);
        int five = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob21, five);
        int six = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity13, six);
        int seven = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob12, seven);
        int eight = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + fb13, eight);
        int nine = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity14, nine);
        int ten = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob22, ten);
        int eleven = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity22, eleven);
        int twelve = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + fb21, twelve);
        int nineteen = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob13r, nineteen);
        int twenty = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob23r, twenty);
        int twentyone = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob15, twentyone);
        int twentytwo = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + fb14, twentytwo);
        int twentythree = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + unity15, twentythree);
        int twentyfour = wobblyness.nextInt(random) + 1;
        editor.putLong("airlines" + admob24, twentyfour);
        // One apply writes every reset and seed together.
        editor.apply();

        // Setting loadCount to zero makes canShow refuse until the next load starts.
        loadCount = 0;
        logSuffix = prefs.getString("armada", emptyString);
        departedValue = prefs.getString("departed", emptyString);
        // These three names are what ConfigEntry.type is compared against to pick AdMob,
        // Facebook or Unity.
        typeUnity = prefs.getString("nutrient", emptyString);
        providesCount = Integer.parseInt(prefs.getString("provides", departedValue));
        typeAdMob = prefs.getString("visiting", emptyString);
        typeFacebook = prefs.getString("viking", emptyString);

        // syncConfig repeats this check right after initAds. There it sees the version saved here
        // and does not write again.
        savedTimestamp = 0l;
        String savedJSON = prefs.getString("tulip", emptyString);
        if (!savedJSON.equals(emptyString))
            savedTimestamp = prefs.getLong("ordinary", 0);
        if (savedTimestamp == 0l) {
            saveConfig(activity);
            savedTimestamp = defaultTimestamp;
        }
    }


    /**
     * Starts loading the chosen placement on its network. With autoShow, the ad is shown from the
     * load callback if shouldBlock allows it.
     */
    private static void loadAd(ConfigEntry chosenAd, Activity loader,String key,boolean autoShow ) {
        // A dropped call changes no state, so its autoShow and placement are lost, not queued.
        if (loading) return;
        loading=true;
        // prefs and appContext are set before the SDK calls, so the error path below has a context
        // for its toast.
        prefs = loader.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        appContext = loader.getApplicationContext();
        currentType = chosenAd.type;
        currentActivity = loader;
        // Counted when a load starts, not when it succeeds, so canShow's zero check only tells
        // whether any load has begun since initAds.
        loadCount++;
        AdManager.placementKey = key;
        adOffset = chosenAd.offset;
        AdManager.currentAdConfig=chosenAd;
        AdManager.loadActivity=loader;
        AdManager.currentPlacementId= chosenAd.placementId;
        AdManager.autoShow=autoShow;
        // Handles and flags from the previous load are dropped, so canShow can only see the ad
        // from this load.
        try {
                adMobInterstitial = null;
                facebookInterstitial =null;
                unityLoaded=false;
                adMobLoaded=false;
                shownFlag=false;
                unityShowListener=null;

            if (currentType.equals(typeAdMob)) {
                MobileAds.setRequestConfiguration(
                        new RequestConfiguration.Builder()
                            .setTestDeviceIds(Arrays.asList("your device id should go here"))
                            .build());
                // A new request is built for each AdMob load and kept in a static.
                adMobRequest = new AdRequest.Builder().build();
                final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal and show failure both clear the guards, so a new load or show
                        // can start after the ad closes.
                        loading = false;
                        showing = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        loading = false;
                        showing = false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The ad is cleared once it shows, so canShow and showLoadedAd cannot
                        // reuse it.
                        adMobInterstitial = null;
                    }

                    @Override
                    public void onAdClicked() {
                                    SharedPreferences prefs = currentActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsE = prefs.edit();
                                    String dateSK = new Date(System.currentTimeMillis()).toString();
                                    if (dateSK == null)
                                        dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                                    // Clicks are counted against the placement last passed to
                                    // showLoadedAd, and also under the aggregate key read from
                                    // "pogo".
                                    String spk = "undercover" + dateSK.replace("-", "") + placement;
                                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                    spk = "undercover" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                    prefsE.apply();
                        // A click also clears the show guard.
                        showing=false;
                    }

                };

                InterstitialAdLoadCallback o = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        loading=false;
                        adMobLoaded=true;
                        // The content callback is attached at load time, before any show, so
                        // display, dismissal and click events reach fullScreenCallback.
                        adMobInterstitial.setFullScreenContentCallback(fullScreenCallback);
                        if (AdManager.autoShow) {
                            // shouldBlock counts this as a request even when it blocks the show.
                            if (shouldBlock(currentActivity, placementKey,currentAdConfig.estimatedClicks,currentAdConfig.probability,currentAdConfig.debt)) return;
                            showLoadedAd(currentActivity, currentAdConfig.type,placementKey);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Cleared before the retry below, which would otherwise return at once
                        // from loadAd.
                        loading=false;
                        adMobInterstitial = null;
                        // Other error codes are only logged and end this load without a retry.
                        Log.i("basin", loadAdError.getMessage());

                        // For no-fill or invalid-request errors, today's impressions for this
                        // placement are set to 9999. Selection then skips it and falls to the next
                        // choice. This skips it only while its impressionLimit is at most 9999, and
                        // each failure can exclude one more placement until none remain.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL|| loadAdError.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            String dateSK = new Date(System.currentTimeMillis()).toString();
                            SharedPreferences.Editor prefsE = currentActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE).edit();
                            if (dateSK == null)
                                dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                            prefsE.putLong("horizontal" + dateSK.replace("-", "") + placementKey, 9999l);

                            prefsE.apply();
                            loadFirstAvailable(currentActivity, idA, idB, idC,
                                    idD, idE, idF, AdManager.autoShow);
                        }
                    }
                };
                // The result arrives later through o, and loading stays true until one of its
                // callbacks runs.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(loadActivity, currentPlacementId, adMobRequest,o);
            } else if (currentType.equals(typeFacebook)) {
                // A fresh ad object for this load replaces the one cleared above.
                facebookInterstitial = new com.facebook.ads.InterstitialAd(loadActivity, currentPlacementId);
                com.facebook.ads.InterstitialAdListener o = new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Facebook readiness is not kept in a flag. canShow asks the ad object
                        // instead.
                        loading=false;
                        if (AdManager.autoShow) {
                            if (shouldBlock(currentActivity, placementKey,currentAdConfig.estimatedClicks,currentAdConfig.probability,currentAdConfig.debt)) return;
                            showLoadedAd(currentActivity, currentAdConfig.type,placementKey);
                        }
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // The show guard is cleared on display, and again on impression logging
                        // and on dismissal.
                        showing=false;
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Clearing the object makes canShow report not ready, so the next show
                        // request starts a new load.
                        showing=false;
                        facebookInterstitial = null;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        showing=false;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                                    SharedPreferences prefs = currentActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsE = prefs.edit();
                                    String dateSK = new Date(System.currentTimeMillis()).toString();
                                    if (dateSK == null)
                                        dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                                    String spk = "undercover" + dateSK.replace("-", "") + placement;
                                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                    spk = "undercover" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                    prefsE.apply();
                        // A click clears both the ad object and the show guard.
                        facebookInterstitial = null;
                        showing=false;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Cleared before the retry below, so canShow refuses this failed ad and
                        // loadAd is not blocked.
                        facebookInterstitial = null;
                        showing=false;
                        loading=false;

                        System.out.println(adError.getErrorMessage());
                        if (debug)
                            Toast.makeText(currentActivity, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        // Only these error codes move selection on to the next placement. Any
                        // other error just ends this load.
                        if (adError.getErrorCode() == 1001
                                || adError.getErrorCode() == 1002
                                || adError.getErrorCode() == 1011
                                || adError.getErrorCode() == 1012
                                || adError.getErrorCode() == 1203) {

                            String dateSK = new Date(System.currentTimeMillis()).toString();
                            SharedPreferences.Editor prefsE = currentActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE).edit();
                            if (dateSK == null)
                                dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                            // Same daily marker as on the AdMob failure path, written under the
                            // key of the failed placement.
                            prefsE.putLong("horizontal" + dateSK.replace("-", "") + placementKey, 9999l);

                            prefsE.apply();
                            loadFirstAvailable(currentActivity, idA, idB, idC,
                                    idD, idE, idF, AdManager.autoShow);
                        }
                    }
                };

                // The listener is attached through the load config, so the callbacks above apply
                // to this load only.
                facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(o).build());
            } else if (currentType.equals(typeUnity)) {

                // Unity ids come as "gameId#placementId"
                String[] splitPlacement = currentPlacementId.split("#");
                unityGameId = "";
                unityPlacement = "";
                // Any other shape, such as no '#' or more than one, loads nothing and ends at the
                // else below.
                if (splitPlacement.length == 2) {
                    unityGameId = splitPlacement[0];
                    unityPlacement = splitPlacement[1];
                    // Built before the load so that canShow, which needs a non-null listener, sees
                    // it once unityLoaded is true.
                    unityShowListener = new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            showing=false;
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            // A shown ad is used up, so canShow asks for a new load.
                            unityLoaded=false;
                            showing=false;
                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                                            // Unity clicks are counted the same way as the other
                                            // networks' clicks.
                                            showing = false;
                                            SharedPreferences prefs = currentActivity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor prefsE = prefs.edit();
                                            String dateSK = new Date(System.currentTimeMillis()).toString();
                                            if (dateSK == null)
                                                dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                                            String spk = "undercover" + dateSK.replace("-", "") + placement;
                                            prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                            spk = "undercover" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                                            prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                                            prefsE.apply();

                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            // Completion only clears the guard, because unityLoaded was already
                            // cleared when the show started.
                            showing=false;
                        }
                    };
                    IUnityAdsLoadListener unityLoadListener = new IUnityAdsLoadListener() {
                        @Override
                        public void onUnityAdsAdLoaded(String s) {
                            // Set before the auto-show below, so the ready state is recorded even
                            // when shouldBlock refuses the show.
                            unityLoaded=true;
                            loading=false;
                            if (AdManager.autoShow) {
                                if (shouldBlock(currentActivity, placementKey,currentAdConfig.estimatedClicks,currentAdConfig.probability,currentAdConfig.debt)) return;
                                // showLoadedAd counts the impression.
                                showLoadedAd(currentActivity, currentAdConfig.type,placementKey);
                            }
                        }

                        @Override
                        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                            // Unlike the AdMob and Facebook failures, this writes no daily marker
                            // and does not retry, so the next selection can pick the same
                            // placement again.
                            loading=false;
                            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + s + " with error: [" + unityAdsLoadError + "] " + s1);
                        }
                    };

                    IUnityAdsInitializationListener o = new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            // Loading can start only after the SDK reports that initialization is
                            // complete.
                            UnityAds.load(unityPlacement, unityLoadListener);
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                            // A failed initialization ends the load, and unityLoaded stays false.
                            loading=false;
                        }
                    };

                    // Initialization runs on every Unity load with test mode off. The load itself
                    // starts from its completion callback.
                    UnityAds.initialize(loadActivity, unityGameId, false, o);
                } else
                    loading=false;
            } else
            {

                // Unknown type: nothing loads, and loading ends here.
                loading=false;
                // The toast text comes from the "reproduce" preference.
                if (debug)
                    Toast.makeText(appContext, appContext.getSharedPreferences("passmortgage", Context.MODE_PRIVATE).getString("reproduce", emptyString), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Any exception during setup clears loading, so later loads are not blocked.
            loading=false;
            System.out.println(ex.getMessage());
            Log.e("faucet", ex.getMessage() + logSuffix);
            if (debug)
                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the ready ad for the given type and counts one impression for the last loaded
     * placement and for the "pogo" aggregate.
     */
    private static void showLoadedAd(Activity activity, String type,String placement) {
        SharedPreferences prefs = activity.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        // Stored before showing, so the click callbacks attribute clicks to this placement.
        AdManager.placement=placement;
        try {
            String jeremy = prefs.getString("jeremy", emptyString);
            if (type.equals(typeAdMob)) {
                if (adMobInterstitial != null) {

                    // "clear" is written even when the showing guard stops the call.
                    prefs.edit().putString("clear", jeremy).apply();
                    // If a show is already pending, this returns before counting, so one ad is
                    // counted once.
                    if (showing) return;
                    showing = true;
                    SharedPreferences.Editor prefsE = prefs.edit();
                    String dateSK = new Date(System.currentTimeMillis()).toString();
                    if (dateSK == null)
                        dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                    // The impression is counted against placementKey from the last load, not the
                    // placement argument. It is counted before show() is called, so a show that
                    // fails still counts.
                    String spk = "horizontal" + dateSK.replace("-", "") + placementKey;
                    prefs.getLong(spk, 0);
                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                    // The same day's aggregate under the "pogo" value counts impressions across
                    // all placements.
                    spk = "horizontal" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                    prefsE.apply();
                    // show is called after the counts have been queued with apply.
                    adMobInterstitial.show(activity);

                }
            } else if (type.equals(typeFacebook)) {
                if (facebookInterstitial != null) {
                    prefs.edit().putString("clear", jeremy).apply();
                    if (showing) return;
                    showing = true;
                    SharedPreferences.Editor prefsE = prefs.edit();
                    String dateSK = new Date(System.currentTimeMillis()).toString();
                    if (dateSK == null)
                        dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                    String spk = "horizontal" + dateSK.replace("-", "") + placementKey;
                    prefs.getLong(spk, 0);
                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                    spk = "horizontal" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                    prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                    prefsE.apply();
                    // Audience Network shows without an activity argument.
                    facebookInterstitial.show();


                }
            } else if (type.equals(typeUnity)) {

                // Unlike the other branches, there is no ready check here. It relies on the caller
                // having checked unityLoaded.
                prefs.edit().putString("clear", jeremy).apply();
                if (showing) return;
                showing = true;
                SharedPreferences.Editor prefsE = prefs.edit();
                String dateSK = new Date(System.currentTimeMillis()).toString();
                if (dateSK == null)
                    dateSK = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                String spk = "horizontal" + dateSK.replace("-", "") + placementKey;
                prefs.getLong(spk, 0);
                prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                spk = "horizontal" + dateSK.replace("-", "") + prefs.getString("pogo", emptyString);
                prefsE.putLong(spk, prefs.getLong(spk, 0) + 1);
                prefsE.apply();

                // The Unity show uses the listener built by the last Unity load, whose callbacks
                // clear the guard and count clicks.
                UnityAds.show(activity, unityPlacement, new UnityAdsShowOptions(), unityShowListener);
            } else
            {
                // An unknown type only shows the debug toast, and nothing is counted.
                if (debug)
                    Toast.makeText(toastContext, prefs.getString("reproduce", emptyString), Toast.LENGTH_LONG).show();
            }
        }
        catch (
                Exception ex
        ) {
            Log.e("faucet", ex.getMessage());
            if (debug)
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request of the latest AdMob load.
     */
    private static com.google.android.gms.ads.AdRequest adMobRequest;
    /**
     * chosenAd and chosenId hold the entry and key picked by the last loadFirstAvailable call that
     * got past the offer check.
     */
    private static ConfigEntry chosenAd;
    /**
     * Key chosen by showFirstAvailable, passed on to loadAd or showLoadedAd.
     */
    private static String lastPlacement;
    private static Activity liveActivity;
    /**
     * Entry chosen by the latest selection from either entry point. It is null after
     * showFirstAvailable finds nothing.
     */
    private static ConfigEntry activeAd;
    private static String chosenId;
}
