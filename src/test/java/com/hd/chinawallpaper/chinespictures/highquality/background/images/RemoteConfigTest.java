/*
 * Tests how WallpaperActivity syncs its versioned config with a Firebase Realtime Database node,
 * whose path is built from two preference values. Each test starts with the bundled settings
 * loaded and the node emptied. It then launches the activity and idles the main looper so the
 * database callbacks run before the assertions. An empty node receives the bundled defaults. A
 * node with a higher version replaces the local config at once and decides which ad placement
 * shows. Without an active network the local config stays, and the node keeps what the test wrote.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
    private DatabaseReference node;
    private long defaultVersion;

    @Before
    public void emptyNode() {
        // The bundled settings are loaded on a bare Activity so the preference values below exist
        // before the node path and default version are read.
        AdManager.loadBundledSettings(Robolectric.buildActivity(Activity.class).get());
        // Long.parseLong throws if "sponsor" is empty, so this fails fast when the bundled
        // settings did not load.
        defaultVersion = Long.parseLong(prefs.getString("sponsor", ""));
        node = FirebaseDatabase.getInstance().getReference(prefs.getString("chrysler", "") + prefs.getString("frankie", ""));
        // Clearing the node both before and after each test keeps one test's upload from being
        // read as remote config by the next.
        node.setValue(null);
    }

    @After
    public void leaveTheNodeEmpty() {
        node.setValue(null);
    }

    private WallpaperActivity launch() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The one-element array lets the anonymous listener hand its value back. Idling runs the
     * callback, and the result stays null if the read is cancelled or the node is empty.
     */
    private VersionedAppConfig readNode() {
        VersionedAppConfig[] value = new VersionedAppConfig[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(VersionedAppConfig.class);
            }

            @Override public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private VersionedAppConfig newerConfig() {
        VersionedAppConfig remote = new VersionedAppConfig();
        // Being one above the default version is what makes the launch treat this config as newer
        // and apply it.
        remote.barriers = defaultVersion + 1;
        remote.knocking = new AppConfig();
        remote.knocking.pubmed = 100;
        remote.knocking.border = "";
        // The first main-screen placement is switched off; the second carries the ad.
        remote.knocking.dewalt11 = "";
        // This is a comma-separated list of six numbers, then the "visiting" value and "remote";
        // with dewalt11 empty, only this second placement can show the ad.
        remote.knocking.dewalt12 = "100,100,0,0,1,1000," + prefs.getString("visiting", "") + ",remote";
        return remote;
    }

    @Test
    public void firstLaunchUploadsTheBundledDefaults() {
        launch();
        VersionedAppConfig uploaded = readNode();
        assertEquals(defaultVersion, uploaded.barriers);
        // The uploaded config must serialize to exactly the JSON stored locally under "tulip".
        assertEquals(prefs.getString("tulip", ""), new Gson().toJson(uploaded.knocking));
        assertEquals(defaultVersion, prefs.getLong("ordinary", 0));
    }

    @Test
    public void aNewerRemoteConfigIsDownloadedAndAppliedAtOnce() {
        VersionedAppConfig remote = newerConfig();
        node.setValue(remote);
        WallpaperActivity activity = launch();
        assertEquals(remote.barriers, prefs.getLong("ordinary", 0));
        assertEquals(new Gson().toJson(remote.knocking), prefs.getString("tulip", ""));

        // The count passed to AdsTest.render subtracts the activity's adCounter, so views the
        // launch already counted are not counted twice. The placement then shown must be the
        // "predicting" value from the remote config.
        AdsTest.render(activity, 33 - activity.adCounter);
        assertEquals(prefs.getString("predicting", ""), AdManager.lastShownPlacement());
    }

    @Test
    public void offlineOnlyTheLocalConfigIsUsed() {
        node.setValue(newerConfig());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the launch skips the sync. The local version and dewalt11 keep
        // their bundled values, while the node still holds defaultVersion + 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(defaultVersion, prefs.getLong("ordinary", 0));
        assertEquals(prefs.getString("ratul11", ""), new Gson().fromJson(prefs.getString("tulip", ""), AppConfig.class).dewalt11);
        assertEquals(defaultVersion + 1, readNode().barriers);
    }
}
