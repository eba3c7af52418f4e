/*
 * Shows a horizontal gallery of bundled image resources, decodes the selected one in the
 * background into a large preview, and lets the user save it to Downloads, set it as wallpaper, or
 * share it. onCreate reads strings from the "passmortgage" preferences and resolves resource ids
 * from two string arrays. The gallery adapter then draws thumbnails from thumbIds, while each
 * selection starts an ImageLoadTask that decodes the matching entry of imageIds. Both lists are
 * indexed by the gallery position, so every action reads imageIds at the selected position. The
 * adapter and onResume also call AdManager with preference values and with config parsed from
 * JSON, and the adapter counts drawn thumbnails to decide when to call it.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own gallery selection listener and as the click listener for the three buttons
 * registered in onCreate.
 */
public class WallpaperActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Gallery gallery;
    /**
     * Thumbnail resource ids drawn by ImageAdapter; the size of this list is the gallery's item
     * count.
     */
    private ArrayList<Integer> thumbIds;
    /**
     * Full-size resource ids; entry i is read whenever gallery position i is decoded, saved,
     * shared or applied.
     */
    private ArrayList<Integer> imageIds;
    /**
     * Counts getView calls since the last ad call or resume; it is reset to zero in onResume and
     * after each showFirstAvailable call.
     */
    int adCounter;
    /**
     * Counts onResume calls; the first one, which follows onCreate, does not load ads.
     */
    long resumeCount;
    /**
     * Number of showFirstAvailable calls made by the adapter; while zero the threshold is 32 drawn
     * thumbnails, and afterwards it is 25.
     */
    long adShownCount;
    AppCompatActivity context;
    /**
     * JPEG quality passed to Bitmap.compress when saving or sharing; Bitmap.compress takes values
     * from 0 to 100.
     */
    int quality;
    String predictingValue;
    /**
     * Read from the same preference key as predictingValue, but passed to AdManager as a separate
     * argument.
     */
    String predictingValueCopy;
    /**
     * appName with spaces removed; it forms the start of every saved file name.
     */
    String packagePrefix;
    String jeremyValue;
    String lemonValue;
    String emptyString;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String worthwhileValue;
    /**
     * Resource type passed to getIdentifier for every name in both arrays; if no resource of this
     * type matches, no names resolve and both id lists stay empty.
     */
    String resourceType;
    String departedValue;
    String woodenValue;
    String appName;
    private ImageView wallpaperPreview;
    /**
     * Bitmap currently shown in the preview; it is recycled when the next decoded image replaces
     * it.
     */
    private Bitmap currentBitmap;
    /**
     * Decode task still in progress, or null once it has posted its result or the activity has
     * been destroyed.
     */
    private ImageLoadTask loadTask;
    /**
     * When true, onItemSelected starts no new decode.
     */
    boolean busy;
    Activity active_activity;

    public WallpaperActivity() {
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancels a decode that is still pending, so its result is not delivered to views after
        // the activity is gone.
        if (loadTask != null && loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Wallpaper target chooser used on API 24 and later. Each target button calls applyWallpaper
     * with its option string and then dismisses the dialog; the close icon and a touch outside
     * only dismiss it.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.warez);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final Button home = (Button) dialog.findViewById(R.id.home_and_lock_screen);
        final ImageView close = (ImageView) dialog.findViewById(R.id.close);
        Button button = (Button) dialog.findViewById(R.id.lock_screen);
        button.setOnClickListener((View v) -> {
            applyWallpaper("lock");
            dialog.dismiss();
        });
        home.setOnClickListener((View v) -> {
            applyWallpaper("home_and_lock");
            dialog.dismiss();
        });
        close.setOnClickListener((View v) -> dialog.dismiss());
        Button home_btn = (Button) dialog.findViewById(R.id.home_screen);
        home_btn.setOnClickListener((View v) -> {
            applyWallpaper("home");
            dialog.dismiss();
        });
    }

    /**
     * Order matters here: preference values must be read before loadResourceIds, because
     * resourceType decides which names resolve, and setContentView must come before any
     * findViewById call.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        resumeCount = 0;
        adShownCount = 0;
        AdManager.loadBundledSettings(this);
        AdManager.initAds(this);
        AdManager.syncConfig(this, false);

        prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

        editor = prefs.edit();

        emptyString = "";
        // departedValue is used only as the default for the "sponsor" quality value read below.
        departedValue = prefs.getString("departed", emptyString);
        lemonValue = prefs.getString("lemon", emptyString);
        woodenValue = prefs.getString("wooden", emptyString);
        worthwhileValue = prefs.getString("worthwhile", emptyString);
        resourceType = prefs.getString("lodge", emptyString);
        predictingValue = prefs.getString("predicting", emptyString);
        predictingValueCopy = prefs.getString("predicting", emptyString);
        appName = prefs.getString("trevor", emptyString);
        packagePrefix = appName.replace(" ", "");
        jeremyValue = prefs.getString("jeremy", emptyString);
        adCounter = 0;

        // Both keys hold strings, so the stored text is parsed into the int quality used when
        // compressing.
        quality = Integer.parseInt(prefs.getString("sponsor", departedValue));

        editor = prefs.edit();
        // Copies the "lemon" string into "clear" and increments "parthapratim", which starts from
        // 0, so the first launch stores 1; apply writes asynchronously.
        editor.putString("clear", lemonValue);

        editor.putLong("parthapratim",  prefs.getLong("parthapratim", 0) + 1);

        editor.apply();

        // NOTE that prefs is fetched AGAIN through this call
        prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

        // 24 is only the initial capacity; the lists grow to hold as many names as resolve.
        thumbIds = new ArrayList<>(24);
        setContentView(R.layout.needless);

        final Resources resources = getResources();
        String packageName = getApplication().getPackageName();

        imageIds = new ArrayList<>(24);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads the banner in the layout with a default request.
        adView.loadAd(adRequest);

        // Fills imageIds from array iniyavan and thumbIds from array boob; the adapter reads
        // thumbIds, so this call must come before setAdapter.
        loadResourceIds(resources, packageName, R.array.iniyavan, R.array.boob);

        gallery = (Gallery)findViewById(R.id.mention);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // With callbacks off during a fling, onItemSelected fires once when the gallery settles
        // instead of once for each item passing by, so fewer decode tasks start.
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.della).setOnClickListener(this);
        findViewById(R.id.invalid).setOnClickListener(this);
        findViewById(R.id.milap).setOnClickListener(this);

        wallpaperPreview = (ImageView)findViewById(R.id.kotijit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        adCounter = 0;
        // Because resumeCount is 1 on the resume right after onCreate, ads are only loaded from
        // the second resume on, for example when returning from another activity.
        if (resumeCount > 1) {
            final SharedPreferences preferences = getSharedPreferences("passmortgage", MODE_PRIVATE);
            String json = preferences.getString("clear", "");
            Gson gson = new Gson();
            // The "tulip" preference holds AppConfig as JSON; its dewalt11, dewalt12 and dewalt13
            // fields are paired with the three string values in the call below.
            final AppConfig config = gson.fromJson(preferences.getString("tulip", ""), AppConfig.class);
            AdManager.loadFirstAvailable(context, worthwhileValue, config
                    .dewalt11, predictingValueCopy, config
                    .dewalt12, predictingValue, config.dewalt13, false);

        }
    }

    /**
     * Names that do not resolve give id 0 and are dropped rather than kept as gaps, so later
     * entries move up one position. For example, if the second of three image names has no
     * resource, imageIds holds two ids and position 1 maps to the third name.
     */
    private void loadResourceIds(final Resources resources, final String packageName, final int imageArray, final int thumbnailArray) {
        final String[] imageFiles = resources.getStringArray(imageArray);
        for (final String imageFile : imageFiles) {
            final int resourceId = resources.getIdentifier(imageFile, resourceType, packageName);
            if (resourceId != 0) {
                imageIds.add(resourceId);
            }
        }

        final String[] thumbnailFiles = resources.getStringArray(thumbnailArray);
        for (final String thumbnailFile : thumbnailFiles) {
            final int resourceId = resources.getIdentifier(thumbnailFile, resourceType, packageName);
            if (resourceId != 0) {
                thumbIds.add(resourceId);
            }
        }
    }

    /**
     * Writes the bitmap as JPEG into the public Downloads directory, or into a subfolder when
     * folderName has non-blank text; the shown caller passes "", so files go directly into
     * Downloads. Returns false if opening or writing the file throws. A failure to create the
     * directory is only logged, and opening the stream then fails.
     */
    private boolean saveImage(Bitmap source, String fileName, String folderName) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        if (folderName != null && !folderName.equals("") && !folderName.trim().equals("")) {
            root = root + "/" + folderName;
        }
        File image = new File(root);

        try {
            if (!image.exists()) {
                image.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File file = new File(image, fileName);
            // Any existing file with the same name is deleted first, so the new image replaces it.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            source.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Supplies one ImageView per thumbnail id; getItem and getItemId both return the position
     * itself.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        WallpaperActivity activity;

        ImageAdapter(final WallpaperActivity context) {
            this.activity = context;
            this.inflater = context.getLayoutInflater();
        }

        public int getCount() {
            return activity.thumbIds.size();
        }

        public Object getItem(final int position) {
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {

            // Every getView call counts, including redraws of recycled views. Example: before any
            // ad, the 33rd call since the last reset makes the counter 33, which exceeds 32 and
            // triggers the call; after one ad, the 26th call triggers it.
            adCounter++;
            if (((adShownCount == 0) && (adCounter > 32)) || ((adShownCount != 0) && (adCounter > 25))) {
                final SharedPreferences preferencescnt = WallpaperActivity.this.getSharedPreferences("passmortgage", MODE_PRIVATE);
                // The config is parsed again from "tulip" each time the threshold is reached.
                final AppConfig config = new Gson().fromJson(preferencescnt.getString("tulip", ""), AppConfig.class);
                AdManager.showFirstAvailable(WallpaperActivity.this.context,
                        worthwhileValue,
                        config.dewalt11,
                        predictingValueCopy,
                        config.dewalt12,
                        predictingValue,
                        config.dewalt13);
                adShownCount++;
                adCounter = 0;
            }

            final int resourceId = activity.thumbIds.get(position);
            // Reuses the view the gallery passes back when there is one, so scrolling does not
            // inflate a new view for each item.
            ImageView imageView = (convertView != null) ? (ImageView)convertView : (ImageView)inflater.inflate(R.layout.managing, parent, false);
            imageView.setImageResource(resourceId);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setDither(true);
            } else {
                Log.e("primer", String.format("lakhan", resourceId, position));
            }
            return imageView;
        }
    }

    /**
     * Decodes one full-size image off the main thread and then shows it in the preview on the main
     * thread; each instance runs once, for the position passed to execute.
     */
    class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        BitmapFactory.Options decodeOptions;
        WallpaperActivity activity;

        ImageLoadTask(final WallpaperActivity context) {
            this.activity = context;
            decodeOptions = new BitmapFactory.Options();
            // ARGB_8888 keeps full colour at four bytes per pixel, with dithering off for the
            // decode.
            decodeOptions.inDither = false;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * Asks the decoder to stop through the shared options object and marks the task cancelled,
         * interrupting it if it is running.
         */
        void cancelDecode() {
            decodeOptions.requestCancelDecode();
            super.cancel(true);
        }

        protected Bitmap doInBackground(final Integer... args) {
            // Skips decoding entirely when the task was cancelled before it started.
            if (isCancelled())
                return null;
            try {
                final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        activity.imageIds.get(args[0]), decodeOptions);
                return bitmap;
            } catch (OutOfMemoryError e) {
            }
            return null;
        }

        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap == null)
                return;
            // A bitmap from a decode that was asked to stop is recycled instead of shown, so an
            // older selection never replaces a newer one.
            if (isCancelled() || decodeOptions.mCancel) {
                bitmap.recycle();
                return;
            }
            // The old bitmap is released just before the new one is set; both steps run on the
            // main thread, so no draw can happen between them.
            if (activity.currentBitmap != null)
                activity.currentBitmap.recycle();
            final ImageView view = activity.wallpaperPreview;
            view.setImageBitmap(bitmap);
            activity.currentBitmap = bitmap;
            Drawable drawable = view.getDrawable();
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            view.postInvalidate();
            // Clearing the field tells onItemSelected and onDestroy that there is nothing left to
            // cancel.
            activity.loadTask = null;
        }
    }

    /**
     * Each button acts on the gallery's selected position, which indexes imageIds.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.della:

                int selectedPosition = gallery.getSelectedItemPosition();

                String extension = prefs.getString("geophysics", emptyString);
                int id = imageIds.get(selectedPosition);
                String string = prefs.getString("bound", emptyString);
                // The full-size image is decoded on the main thread before permissions are asked
                // for, so the listener can write it right away.
                final Bitmap image = BitmapFactory.decodeStream(context.getResources().openRawResource(id));

                final String[] imageFiles = getResources().getStringArray(R.array.iniyavan);

                // The name is packagePrefix, then the "bound" string, the image's name from array
                // iniyavan and the "geophysics" extension. With prefix "Ab", bound "-", name "x1"
                // and extension ".jpg", it gives "Ab-x1.jpg".
                final String fileName = packagePrefix + string + imageFiles[selectedPosition] + extension;

                Dexter.withContext(context)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted() && saveImage(image, fileName, "")) {

                                    SharedPreferences.Editor e = context.getSharedPreferences("passmortgage", MODE_PRIVATE).edit();
                                    // Stores the "bless" string followed by the file name under
                                    // "alex" before the next screen opens.
                                    e.putString("alex", prefs.getString("bless", emptyString) + fileName);
                                    e.apply();

                                    // The next screen opens only when both storage permissions are
                                    // granted and the file is written. Otherwise nothing happens.
                                    context.startActivity(new Intent(context, tenders.class));
                                }
                            }
                            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                // Continues without showing a rationale, so the system permission
                                // dialog appears directly.
                                token.continuePermissionRequest();
                            }
                        }).check();

                break;
            case R.id.invalid:

                // From API 24 the dialog offers home, lock or both through WallpaperManager flags;
                // older versions set the system wallpaper directly from the raw resource stream.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showDialog();
                } else {
                    int position = gallery.getSelectedItemPosition();

                    try {
                        setWallpaper(getResources().openRawResource(imageIds.get(position)));
                        setResult(RESULT_OK);
                    } catch (IOException ioe) {
                        Log.e("valium", ioe.getMessage());
                    }

                    // Same preference updates as in applyWallpaper: "entertain" and "predators"
                    // each go up by one, and "alex" gets the "denver" string. These updates and
                    // the next screen also run when setWallpaper threw.
                    editor = prefs.edit();
                    editor.putLong("entertain", prefs.getLong("entertain", 0) + 1);
                    editor.putString("alex", prefs.getString("denver", emptyString));
                    editor.putLong("predators", prefs.getLong("predators", 0) + 1);
                    editor.apply();

                    prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

                    startActivity(new Intent(this, tenders.class));
                }

                break;
            case R.id.milap:

                // Shares the selected full-size image only when both storage permissions are
                // granted; if either one is denied, nothing happens.
                int selectedPositionShare = gallery.getSelectedItemPosition();
                int imageSelectedShare = imageIds.get(selectedPositionShare);

                final Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(imageSelectedShare));

                Dexter.withContext(context)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    shareImage(bitmap);
                                }
                            }
                            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A newer selection stops the running decode, so only the latest position's image reaches
        // the preview; the field is then overwritten by the new task.
        if (loadTask != null && loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            loadTask.cancelDecode();
        }
        if (!busy) {
            loadTask = (ImageLoadTask) new ImageLoadTask(this).execute(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Decodes the selected image from its raw resource and sets it for the chosen target. The
     * option must be "home", "lock" or "home_and_lock"; any other string matches no case and does
     * nothing. The flag overload of setBitmap needs API 24, which onClick checks before showing
     * the dialog.
     */
    private void applyWallpaper(final String option) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        int position = gallery.getSelectedItemPosition();

        Bitmap originalBitmap = BitmapFactory.decodeStream(getResources().openRawResource(imageIds.get(position)));

        try {
            switch (option) {
                case "home":
                    wallpaperManager.setBitmap(originalBitmap, null, false, WallpaperManager.FLAG_SYSTEM);

                    // On success, each case bumps "entertain" and "predators", copies "denver"
                    // into "alex" and opens the tenders activity.
                    editor = prefs.edit();
                    editor.putLong("entertain", prefs.getLong("entertain", 0) + 1);
                    editor.putString("alex", prefs.getString("denver", emptyString));
                    editor.putLong("predators", prefs.getLong("predators", 0) + 1);
                    editor.apply();

                    prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

                    startActivity(new Intent(this, tenders.class));

                    break;
                case "lock":
                    wallpaperManager.setBitmap(originalBitmap, null, false, WallpaperManager.FLAG_LOCK);

                    editor = prefs.edit();
                    editor.putLong("predators", prefs.getLong("predators", 0) + 1);
                    editor.putString("alex", prefs.getString("denver", emptyString));
                    editor.putLong("entertain", prefs.getLong("entertain", 0) + 1);
                    editor.apply();

                    prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);

                    startActivity(new Intent(this, tenders.class));

                    break;
                case "home_and_lock":
                    wallpaperManager.setBitmap(originalBitmap, null, false, WallpaperManager.FLAG_SYSTEM);
                    // Both targets are set by separate calls; if the lock call throws, the home
                    // wallpaper has already changed and the preference updates and navigation are
                    // skipped.
                    wallpaperManager.setBitmap(originalBitmap, null, false, WallpaperManager.FLAG_LOCK);

                    editor = prefs.edit();
                    editor.putLong("predators", prefs.getLong("predators", 0) + 1);
                    editor.putString("alex", prefs.getString("denver", emptyString));
                    editor.putLong("entertain", prefs.getLong("entertain", 0) + 1);
                    editor.apply();

                    prefs = this.getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
                    startActivity(new Intent(this, tenders.class));

                    break;
            }
        } catch (final IOException ioe) {
            // On failure only the exception message is shown; no preference is updated and no
            // activity opens.
            Toast.makeText(this, ioe.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the bitmap as JPEG in a new MediaStore image row and hands that content uri to a
     * share chooser, rather than sharing a file path.
     */
    private void shareImage(Bitmap bm) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Every share inserts a new MediaStore row titled "title". insert can return null, and the
        // output stream and the shared extra both use this uri; when writing it fails, no chooser
        // opens.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outstream;
            outstream = getContentResolver().openOutputStream(uri);
            // Uses the same quality as saveImage.
            bm.compress(Bitmap.CompressFormat.JPEG, quality, outstream);
            outstream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            return;
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
