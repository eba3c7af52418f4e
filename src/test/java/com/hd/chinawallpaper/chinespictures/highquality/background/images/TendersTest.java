/*
 * Tests the tenders prompt, which opens after a wallpaper is set and rotates by launch count
 * between asking for a rating, offering a link and offering suggestions. Each test starts from a
 * launched WallpaperActivity with the main looper idled. Texts are compared with values from the
 * "passmortgage" preferences rather than literals. The tests cover the prompt's labels and its
 * rotation, and how the "labelled" record and AdManager.offer change that rotation. They also
 * cover how the link is built from "choices", the fallback after a failed review, the main
 * button's choice between an ad and closing, and which tokens in "clear" close the prompt on
 * return.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TendersTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = application.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

    @Before
    public void launchTheApp() {
        // The launch writes the bundled settings into preferences, and every expected string in
        // these tests is read from there.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every call builds and resumes a new prompt, which advances the launch count. An extra call
     * shifts which text the next prompt shows.
     */
    private ActivityController<tenders> open() {
        return Robolectric.buildActivity(tenders.class).setup();
    }

    private String text(tenders screen) {
        return ((TextView) screen.findViewById(R.id.sides)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void afterSettingAWallpaperThePromptAsksForARating() {
        WallpaperActivity main = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // This follows the app's own path: invalid opens the wallpaper dialog, home_screen applies
        // the wallpaper, and the prompt is built from the intent that step started.
        main.findViewById(R.id.invalid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_screen).performClick();
        tenders screen = Robolectric.buildActivity(tenders.class, nextStarted()).setup().get();

        assertEquals(prefs.getString("sharang", ""), ((TextView) screen.findViewById(R.id.tamkinat)).getText().toString());
        assertEquals(prefs.getString("denver", ""), ((TextView) screen.findViewById(R.id.weaving)).getText().toString());
        assertEquals(prefs.getString("travelling", ""), text(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.niket).getVisibility());
        assertEquals(prefs.getString("horseback", ""), ((Button) screen.findViewById(R.id.midwest)).getText().toString());
        assertEquals(prefs.getString("work", ""), ((Button) screen.findViewById(R.id.ammunition)).getText().toString());
    }

    @Test
    public void theLaunchCountRotatesRatingLinkAndSuggestions() {
        String rating = prefs.getString("travelling", "");
        String link = prefs.getString("kashif", "");
        String suggestions = prefs.getString("vouchers", "");
        // Seven opens cycle through three states: launches 1, 4 and 7 ask for the rating, 2 and 5
        // offer the link, and 3 and 6 the suggestions.
        for (String expected : new String[] {rating, link, suggestions, rating, link, suggestions, rating})
            assertEquals(expected, text(open().get()));

        // Once a prompt is recorded, odd launches offer the link and even ones the suggestions.
        prefs.edit().putLong("labelled", 1).apply();
        // Launch 8 is even and shows the suggestions; launch 9 is odd and shows the link.
        assertEquals(suggestions, text(open().get()));
        assertEquals(link, text(open().get()));

        // Without ads on offer and no prompt recorded, the rating is asked and the main button hidden.
        prefs.edit().putLong("labelled", 0).apply();
        // AdManager.offer is a static field. Clearing it leaves no ad to offer, so midwest is
        // hidden.
        AdManager.offer = false;
        tenders screen = open().get();
        assertEquals(rating, text(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.midwest).getVisibility());
    }

    @Test
    public void theLinkUsesTheDigitsOrTheNamePrefix() {
        // The first prompt is discarded so the second one, on launch 2, offers the link.
        open();
        tenders screen = open().get();
        assertEquals(prefs.getString("kashif", ""), text(screen));
        for (String id : new String[] {"12345", "Studio"}) {
            // "choices" supplies the id. The all-digit "12345" takes the "boycott" prefix, while
            // "Studio" takes the "murakami" prefix.
            prefs.edit().putString("choices", id).apply();
            screen.findViewById(R.id.ammunition).performClick();
            String prefix = prefs.getString(id.equals("12345") ? "boycott" : "murakami", "");
            assertEquals(Uri.parse(prefix + id), nextStarted().getData());
            // After each tap "clear" holds the "support" token, one of those that close the prompt
            // when it resumes.
            assertEquals(prefs.getString("support", ""), prefs.getString("clear", ""));
        }
        // With no app that handles the link, a tap opens nothing and the screen stays.
        shadowOf(application).checkActivities(true);
        screen.findViewById(R.id.ammunition).performClick();
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());

        // This is the third launch, so the button offers the suggestions and starts charging.
        tenders suggestions = open().get();
        suggestions.findViewById(R.id.ammunition).performClick();
        assertEquals(charging.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedReviewFallsBackToTheStoreLinkAndLeavesOnlyBack() {
        tenders screen = open().get();
        screen.findViewById(R.id.ammunition).performClick();
        // Idling lets the review attempt's callback run before the fallback is checked.
        idle();

        // The attempt is recorded in "labelled", which switches later launches to the odd-link,
        // even-suggestions rotation.
        assertEquals(1, prefs.getLong("labelled", 0));
        Intent fallback = nextStarted();
        assertEquals(Uri.parse(prefs.getString("tagging", "") + application.getPackageName()), fallback.getData());
        // With no preferred store registered, the fallback intent has no component; exactly one
        // activity starts and one toast is shown.
        assertNull(fallback.getComponent());
        assertNull(nextStarted());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, screen.findViewById(R.id.ammunition).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sides).getVisibility());
        Button back = screen.findViewById(R.id.midwest);
        // After the fallback only midwest remains, and it is relabelled with the literal "BACK".
        assertEquals("BACK", back.getText().toString());
        back.performClick();
        assertTrue(screen.isFinishing());

        // With the preferred store app installed, the link opens in it.
        ComponentName store = installPreferredStoreFor(prefs.getString("sings", "") + "some.app");
        // openStoreLink is called directly, with the screen as its context, to test store
        // selection without the review path.
        screen.openStoreLink(screen, "some.app");
        Intent opened = nextStarted();
        assertEquals(store, opened.getComponent());
        assertEquals(Uri.parse(prefs.getString("sings", "") + "some.app"), opened.getData());

        // Without it and with no app for the store link, nothing opens.
        shadowOf(application).checkActivities(true);
        screen.openStoreLink(screen, "other.app");
        assertNull(nextStarted());
    }

    /** Installs an activity of the preferred package ("palashkusum") that views the given link. */
    static ComponentName installPreferredStoreFor(String link) {
        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.applicationInfo = new ApplicationInfo();
        handler.activityInfo.applicationInfo.packageName = application
                .getSharedPreferences("passmortgage", Context.MODE_PRIVATE).getString("palashkusum", "");
        handler.activityInfo.name = "StoreActivity";
        // The entry matches only an ACTION_VIEW intent for exactly this URI, so every other link
        // still finds no store.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler);
        // The returned name is what the app must set as the opened intent's component.
        return new ComponentName(handler.activityInfo.applicationInfo.packageName, handler.activityInfo.name);
    }

    @Test
    public void theMainButtonShowsAnAdOrCloses() {
        tenders screen = open().get();
        // With ad placements configured, the first tap shows an ad, counted as one impression for
        // the "shake" placement, and keeps the prompt open.
        screen.findViewById(R.id.midwest).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(1, AdManager.countImpressions(screen, prefs.getString("shake", "")));

        AppConfig config = new Gson().fromJson(prefs.getString("tulip", ""), AppConfig.class);
        // Emptying dewalt21 to dewalt23 in the stored config leaves no placement, so the next tap
        // closes the prompt instead.
        config.dewalt21 = config.dewalt22 = config.dewalt23 = "";
        prefs.edit().putString("tulip", new Gson().toJson(config)).apply();
        screen.findViewById(R.id.midwest).performClick();
        assertTrue(screen.isFinishing());

        tenders other = open().get();
        // The influenced button closes the prompt directly.
        other.findViewById(R.id.influenced).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void onReturnItClosesOnlyForItsThreeTokens() {
        // "clear" is set to each token's value before a pause and resume. The first three close
        // the prompt on return; "wooden" checks that any other value does not.
        for (String token : new String[] {"samanvaya", "jeremy", "support", "wooden"}) {
            ActivityController<tenders> controller = open();
            prefs.edit().putString("clear", prefs.getString(token, "")).apply();
            controller.pause().resume();
            assertEquals(!token.equals("wooden"), controller.get().isFinishing());
        }
    }
}
