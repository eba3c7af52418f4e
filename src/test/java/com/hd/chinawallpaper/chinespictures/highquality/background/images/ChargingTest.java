/*
 * Tests the charging screen that the tenders prompt opens for its suggestions. The setup drives
 * one prompt to the launch whose main action starts charging, then builds charging from the intent
 * that prompt started. One test compares each entry's title and subtitle with values stored in the
 * "passmortgage" preferences. It then follows the back and exit buttons, including how the paused
 * prompt reacts to the token charging leaves in "clear". The other test taps each entry icon and
 * checks the started intent: the fallback link by default, the preferred store once it resolves,
 * and nothing when no app handles the link.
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
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = application.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
    /**
     * Each row holds the title, subtitle and icon view ids of one entry. Row i pairs with
     * TITLES[i] and IDS[i], so the three arrays must keep the same order and the same length of
     * eight.
     */
    private static final int[][] ENTRIES = {
            {R.id.thumbnail, R.id.rhetoric, R.id.result}, {R.id.gafur, R.id.antigens, R.id.gannett},
            {R.id.attacks, R.id.censorship, R.id.dhinanta}, {R.id.william, R.id.reebok, R.id.swapnil},
            {R.id.thesaurus, R.id.enrichment, R.id.learners}, {R.id.meaningful, R.id.novell, R.id.hair},
            {R.id.jess, R.id.closer, R.id.accumulate}, {R.id.graders, R.id.meadow, R.id.publishes}};
    private static final String[] TITLES = {"confirming", "belgian", "casts", "heroic", "plano", "petrol", "todd", "incidence"};
    /**
     * These are preference keys, not literal ids; their stored values are appended to the link
     * prefixes in the icon test.
     */
    private static final String[] IDS = {"forehead", "abhinanda", "notably", "convention", "mania", "hazardous", "yamajith", "hansen"};

    private ActivityController<tenders> prompt;
    private ActivityController<charging> controller;
    private charging screen;

    @Before
    public void openFromThePrompt() {
        // The main activity runs first so the bundled settings and preferences exist before any
        // prompt reads them.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        Robolectric.buildActivity(tenders.class).setup();
        Robolectric.buildActivity(tenders.class).setup();
        // Three throwaway prompts advance the launch count that the prompt rotates on, so this
        // fourth one shows the state whose ammunition button starts charging. Changing how many
        // are built changes which screen that click opens.
        prompt = Robolectric.buildActivity(tenders.class).setup();
        prompt.get().findViewById(R.id.ammunition).performClick();
        // The prompt is paused as if left for charging, so resuming it later runs its on-return
        // check against the token in "clear".
        prompt.pause();
        Intent suggestions = shadowOf(application).getNextStartedActivity();
        // Building charging from the started intent gives the screen the same extras the prompt
        // passed.
        controller = Robolectric.buildActivity(charging.class, suggestions).setup();
        screen = controller.get();
    }

    private String text(int id) {
        // The cast throws if the id is missing from this screen or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theEntriesShowTheirTextsAndBackClosesItAndThePrompt() {
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(prefs.getString(TITLES[i], ""), text(ENTRIES[i][0]));
            // Only the first entry's subtitle uses "headache"; the other seven share "hale", which
            // also fills splendid.
            assertEquals(prefs.getString(i == 0 ? "headache" : "hale", ""), text(ENTRIES[i][1]));
        }
        assertEquals(prefs.getString("hale", ""), text(R.id.splendid));

        screen.findViewById(R.id.stefan).performClick();
        assertTrue(screen.isFinishing());
        // Emptying "clear" after the back click shows that the value checked next is written while
        // charging is torn down, not by the click itself.
        prefs.edit().putString("clear", "").apply();
        controller.pause().stop().destroy();
        assertEquals(prefs.getString("samanvaya", ""), prefs.getString("clear", ""));
        // "samanvaya" is one of the tokens that close the prompt on return, so resuming it must
        // finish it.
        prompt.resume();
        assertTrue(prompt.get().isFinishing());

        // A charging screen built without the prompt's intent still closes from its exits button.
        charging other = Robolectric.buildActivity(charging.class).setup().get();
        other.findViewById(R.id.exits).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void anIconOpensItsEntryInThePreferredStoreOrThroughTheFallbackLink() {
        for (int i = 0; i < ENTRIES.length; i++) {
            String id = prefs.getString(IDS[i], "");
            // With no resolver registered for the preferred store, each icon starts the link built
            // from the "tagging" prefix and that entry's id value.
            screen.findViewById(ENTRIES[i][2]).performClick();
            Intent fallback = shadowOf(application).getNextStartedActivity();
            assertEquals(Uri.parse(prefs.getString("tagging", "") + id), fallback.getData());
        }

        String id = prefs.getString(IDS[0], "");
        // Only the first entry's store link is registered, so only R.id.result, the icon of row 0,
        // now resolves to the store component.
        ComponentName store = TendersTest.installPreferredStoreFor(prefs.getString("sings", "") + id);
        screen.findViewById(R.id.result).performClick();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(store, opened.getComponent());
        assertEquals(Uri.parse(prefs.getString("sings", "") + id), opened.getData());
        // The store intent must carry FLAG_ACTIVITY_NEW_TASK as well as the store link.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With no app that handles the fallback link, a tap opens nothing and the screen stays.
        shadowOf(application).checkActivities(true);
        // Entry 1 is used because its store link was never registered, so only its fallback link
        // is left.
        screen.findViewById(ENTRIES[1][2]).performClick();
        assertNull(shadowOf(application).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
