/*
 * Tests the main wallpaper screen. It covers the first launch loading the bundled settings and
 * config, the gallery's thumbnails and preview decoding, and saving a JPEG to Downloads. It also
 * covers applying home or lock wallpaper from a dialog and sharing through MediaStore. Storage
 * permission is granted through Robolectric or, when absent, requested through Dexter's permission
 * activity. The launch helper idles the main looper so posted work and AsyncTask results settle
 * before the assertions. Save and set end by starting the tenders prompt, which the tests read
 * back as the next started intent.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = application.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

    private WallpaperActivity launch() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int imageId(int position) {
        String name = application.getResources().getStringArray(R.array.iniyavan)[position];
        // The name at that gallery position is looked up with the resource type stored in "lodge";
        // getIdentifier returns 0 when no such resource exists.
        return application.getResources().getIdentifier(name, prefs.getString("lodge", ""), application.getPackageName());
    }

    private void grantStorage() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void launchLoadsSettingsShowsEveryThumbnailAndWritesTheConfig() {
        WallpaperActivity activity = launch();

        // The bundled settings were decoded: the JPEG quality and the image resource type are set.
        int quality = Integer.parseInt(prefs.getString("sponsor", ""));
        // The value must be a JPEG quality in the range 1 to 100.
        assertTrue(quality >= 1 && quality <= 100);
        assertFalse(prefs.getString("lodge", "").isEmpty());
        // After a first launch "parthapratim" holds 1.
        assertEquals(1, prefs.getLong("parthapratim", 0));

        String[] thumbnails = activity.getResources().getStringArray(R.array.boob);
        // The thumbnail and full-image arrays run in parallel: the same length and the same index
        // for each picture.
        assertEquals(activity.getResources().getStringArray(R.array.iniyavan).length, thumbnails.length);
        assertEquals(thumbnails.length, ((Gallery) activity.findViewById(R.id.mention)).getCount());

        AppConfig config = new Gson().fromJson(prefs.getString("tulip", ""), AppConfig.class);
        assertNotNull(config);
        assertEquals(prefs.getString("ratul11", ""), config.dewalt11);
        // The launch stores the same number in "ordinary" as the one parsed from "sponsor".
        assertEquals(quality, prefs.getLong("ordinary", 0));
    }

    @Test
    public void selectingAThumbnailPreviewsItsFullImageAndCancelsTheOlderDecode() {
        List<Runnable> decodes = new ArrayList<>();
        // Decodes are collected instead of run, so the test controls their order after the
        // selection queues a new one.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        WallpaperActivity activity = launch();
        ((Gallery) activity.findViewById(R.id.mention)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest decode runs first; the cancelled older ones must not replace its image.
        for (int i = decodes.size() - 1; i >= 0; i--)
            decodes.get(i).run();
        // Idling after the runs delivers the posted results; only the decode for position 2 may
        // set the preview.
        shadowOf(Looper.getMainLooper()).idle();

        BitmapDrawable preview = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.kotijit)).getDrawable();
        // The shadow records the resource a bitmap was decoded from, which ties the preview to the
        // full image at position 2.
        assertEquals(imageId(2), shadowOf(preview.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void saveWritesTheSelectedImageToDownloadsAndOpensThePrompt() throws Exception {
        grantStorage();
        WallpaperActivity activity = launch();
        ((Gallery) activity.findViewById(R.id.mention)).setSelection(1);
        activity.findViewById(R.id.della).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file name joins the "trevor" value with its spaces removed, the "bound" value, the
        // image name at position 1 and the "geophysics" value.
        String fileName = prefs.getString("trevor", "").replace(" ", "") + prefs.getString("bound", "")
                + application.getResources().getStringArray(R.array.iniyavan)[1] + prefs.getString("geophysics", "");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // FF D8 is the JPEG start-of-image marker, so the file holds an encoded JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // After saving, "alex" holds the "bless" value followed by the file name.
        assertEquals(prefs.getString("bless", "") + fileName, prefs.getString("alex", ""));
        assertEquals(tenders.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void saveWithADeniedPermissionWritesNothingAndOpensNothing() {
        // Storage is not granted here, so the save must go through Dexter's permission activity.
        WallpaperActivity activity = launch();
        activity.findViewById(R.id.della).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent dexter = nextStarted();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // The system permission screen's intent is consumed so the later check sees only what the
        // app itself starts.
        nextStarted(); // the system's permission screen
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // The other results stay 0, which equals PERMISSION_GRANTED, so a single denied permission
        // must be enough to block the save.
        results[0] = PackageManager.PERMISSION_DENIED;
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextStarted());
        assertEquals("", prefs.getString("alex", ""));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Downloads must be missing or empty, and "alex" unset, so nothing was written.
        assertTrue(!downloads.exists() || downloads.list().length == 0);
    }

    @Test
    public void setWallpaperAppliesHomeLockOrBothFromTheDialog() {
        WallpaperActivity activity = launch();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // Each row holds a dialog button id, then 1 or 0 for whether a home (FLAG_SYSTEM) bitmap
        // and a lock bitmap are expected.
        int[][] expected = {{R.id.home_screen, 1, 0}, {R.id.lock_screen, 0, 1}, {R.id.home_and_lock_screen, 1, 1}};
        long count = 0;
        for (int[] choice : expected) {
            // Resetting the shadow lets each choice be checked on its own, without bitmaps left by
            // the one before.
            shadowOf(manager).reset();
            activity.findViewById(R.id.invalid).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Button button = dialog.findViewById(choice[0]);
            assertFalse(button.getText().toString().isEmpty());
            button.performClick();

            assertFalse(dialog.isShowing());
            assertEquals(choice[1] == 1, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
            assertEquals(choice[2] == 1, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
            count++;
            // "entertain" and "predators" both rise by one for each applied wallpaper; after the
            // third choice both hold 3.
            assertEquals(count, prefs.getLong("entertain", 0));
            assertEquals(count, prefs.getLong("predators", 0));
            // After a wallpaper is set, "alex" holds the "denver" value.
            assertEquals(prefs.getString("denver", ""), prefs.getString("alex", ""));
            assertEquals(tenders.class.getName(), nextStarted().getComponent().getClassName());
        }

        activity.findViewById(R.id.invalid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog applies nothing: the counts stay at 3 and no prompt opens.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        assertEquals(count, prefs.getLong("entertain", 0));
    }

    @Test
    public void shareInsertsTheImageIntoMediaStoreAndOffersItsStream() throws Exception {
        grantStorage();
        WallpaperActivity activity = launch();
        activity.findViewById(R.id.milap).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must point into MediaStore's external images, which shows the image was
        // inserted there and not shared as a file.
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        try (InputStream image = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(0xFF, image.read()); // a JPEG starts with FF D8
            assertEquals(0xD8, image.read());
        }
    }
}
