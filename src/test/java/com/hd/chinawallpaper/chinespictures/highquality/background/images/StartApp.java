/*
 * Runs the launcher once and prints its title, banner text, gallery size and selection, whether
 * the preview holds an image, and three button labels. It asserts nothing, so it fails only if the
 * launch or a view cast throws.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app: runs the launcher, WallpaperActivity, in Robolectric and prints what its screen
 * shows. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Running AsyncTasks inline lets the preview decode finish during setup, so the printout
        // shows its result rather than a pending task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = activity.findViewById(R.id.mention);
        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Banner: " + ((TextView) activity.findViewById(R.id.adView)).getText());
        System.out.println("Gallery: " + gallery.getCount() + " thumbnails, number "
                + (gallery.getSelectedItemPosition() + 1) + " selected");
        System.out.println("Preview shows the selected wallpaper: "
                + (((ImageView) activity.findViewById(R.id.kotijit)).getDrawable() != null));
        // Each id is cast to Button, so changing one of these views to another type breaks the
        // printout.
        for (int id : new int[] {R.id.della, R.id.invalid, R.id.milap})
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
    }
}
