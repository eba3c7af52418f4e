/*
 * Runs a closing screen whose secondary button does one thing per launch: open a web page, open
 * the charging suggestions screen, or ask for an in-app review with a store-link fallback.
 * onCreate increments a stored launch counter and picks the mode from that counter, AdManager
 * state and the stored prompt count. It keeps the mode in fields that the click listeners read
 * later. Screens started from here write a token into the shared "clear" key, and onResume
 * finishes this activity when it finds one of three known tokens there. The "tulip" JSON must
 * parse to an AppConfig before onCreate, button clicks and later resumes use it.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

public class tenders extends AppCompatActivity {

    SharedPreferences prefs;
    String targetPackage;
    String targetName;
    String shareKey;
    String supportToken;
    String homeToken;
    String resumeToken;
    String altToken;
    /**
     * Launch number including this start, kept under "set_or_save_count"; the very first start
     * gives 1.
     */
    long launchCount;
    /**
     * Number of times the rating step has run, from "labelled"; any nonzero value turns off both
     * the three-way rotation and the forced rating mode.
     */
    long reviewPromptCount;
    /**
     * Counts onResume calls for this instance; the first one follows onCreate, so only values
     * above 1 mean a return from another screen.
     */
    long resumeCount;
    /**
     * Exactly one of the three mode flags is true once onCreate finishes, and the secondary button
     * acts on that one.
     */
    boolean openWebUrl;
    boolean openSuggests;
    boolean reviewMode;
    /**
     * Set after the rating step; from then on the main button only closes the screen.
     */
    boolean reviewDone = false;
    Activity activity;
    String localeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because onResume compares it with 1 to tell the first resume apart from a
        // return.
        resumeCount = 0;
        activity = this;
        prefs = getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        localeCode = prefs.getString("pogo", "");
        long savedCount = prefs.getLong("set_or_save_count", 0);
        altToken = prefs.getString("jeremy", "");
        targetName = prefs.getString("population", "");
        shareKey = prefs.getString("diazepam", "");
        homeToken = prefs.getString("wooden", "");
        resumeToken = prefs.getString("samanvaya", "");
        reviewPromptCount = prefs.getLong("labelled", 0);
        targetPackage = prefs.getString("shake", "");
        supportToken = prefs.getString("support", "");

        // Example: a stored 6 gives launchCount 7, which is saved right away so the next start
        // computes 8.
        launchCount = savedCount + 1;
        prefs.edit().putLong("set_or_save_count", launchCount).apply();
        // Replaces any token a previous screen left in "clear" with homeToken.
        getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", homeToken).apply();
        setContentView(R.layout.happen);
        Button nButton = (Button) findViewById(R.id.midwest);
        RatingBar nRatingbar = (RatingBar) findViewById(R.id.niket);
        // Hidden by default; only rating mode shows it.
        nRatingbar.setVisibility(View.GONE);
        TextView nText = (TextView) findViewById(R.id.tamkinat);
        nText.setText(prefs.getString("sharang", ""));
        TextView nRate = (TextView) findViewById(R.id.weaving);
        nRate.setText(prefs.getString("alex", ""));

        // Rotate between review, web link and suggestions depending on the launch count.
        openWebUrl = false;
        // All three flags are cleared before the selection below sets exactly one.
        reviewMode = false;
        openSuggests = false;
        // The three-way rotation runs only while AdManager.countImpressions returns 0 and no prompt is
        // recorded. Launches 1, 4 and 7 ask for a rating, 2 and 5 open the link, and 3 and 6 open
        // suggestions. Otherwise odd launches open the link and even ones the suggestions.
        if (AdManager.countImpressions(this, localeCode) == 0 && reviewPromptCount == 0) {
            if (launchCount % 3 == 1) reviewMode = true;
            if (launchCount % 3 == 2) openWebUrl = true;
            if (launchCount % 3 == 0) openSuggests = true;
        } else {
            if (launchCount % 2 == 1) openWebUrl = true;
            else openSuggests = true;
        }
        // While AdManager.offer is false and no prompt is recorded, rating mode overrides the rotation
        // and the main button is hidden.
        if (!AdManager.offer && reviewPromptCount == 0) {
            reviewMode = true;
            openSuggests = false;
            openWebUrl = false;
            // The main button stays hidden until the rating step shows it again as BACK.
            nButton.setVisibility(View.GONE);
        }
        if (reviewMode) {
            nRatingbar.setVisibility(View.VISIBLE);
            // From the fourth launch on, rating mode also hides the main button; for example,
            // rotation launch 4 hides it and launch 1 keeps it.
            if (launchCount > 3)
                nButton.setVisibility(View.GONE);
        }

        TextView nTextMore = (TextView) findViewById(R.id.sides);
        // Only one of these three setText calls runs, because only one mode flag is true.
        if (openWebUrl)
            nTextMore.setText(prefs.getString("kashif", ""));
        if (openSuggests)
            nTextMore.setText(prefs.getString("vouchers", ""));
        if (reviewMode)
            nTextMore.setText(prefs.getString("travelling", ""));

        // Requires "tulip" to hold AppConfig JSON. Gson returns null for an empty string.
        AppConfig cfg = new Gson().fromJson(prefs.getString("tulip", ""), AppConfig.class);

        // The same call runs again in onResume on a plain return, so loading repeats each time
        // this screen comes back without closing.
        AdManager.loadFirstAvailable(activity, targetPackage,
                cfg.dewalt21, shareKey,
                cfg.dewalt22, targetName,
                cfg.dewalt23, false);
        Button kHidenButton = (Button) findViewById(R.id.influenced);
        // This button always closes the screen, whatever mode is active.
        kHidenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        nButton.setText(prefs.getString("horseback", ""));
        nButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the rating step this button reads BACK and only closes the screen.
                if (reviewDone) {
                    activity.finish();
                    return;
                }
                // Preferences and config are read again at click time instead of reusing cfg from
                // onCreate.
                SharedPreferences prefs2 = getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
                AppConfig cfg2 = new Gson().fromJson(prefs2.getString("tulip", ""), AppConfig.class);
                boolean statusConfirmed = AdManager.showFirstAvailable(activity, targetPackage,
                        cfg2.dewalt21, shareKey,
                        cfg2.dewalt22, targetName,
                        cfg2.dewalt23);
                // A false result closes the screen at once; on true the screen stays open.
                if (!statusConfirmed)
                    activity.finish();
            }
        });

        Button sButton = (Button) findViewById(R.id.ammunition);
        sButton.setText(prefs.getString("work", ""));
        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openWebUrl) {
                    // supportToken is written before leaving, so onResume closes this screen when
                    // the user comes back from the page.
                    getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", supportToken).apply();
                    // openUrl picks the URL prefix by whether this identifier is all digits.
                    String bId = prefs.getString("choices", "");
                    openUrl(bId);
                }
                if (openSuggests)
                    activity.startActivity(new Intent(activity, charging.class));
                if (reviewMode) {
                    getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", supportToken).apply();
                    // Raising "labelled" above 0 makes later launches skip the rotation and the
                    // forced rating mode.
                    getSharedPreferences("passmortgage", MODE_PRIVATE).edit().
                            putLong("labelled", (reviewPromptCount + 1)).
                            apply();

                    // The rating targets this app's own package, shadowing the targetPackage field
                    // passed to AdManager.
                    String targetPackage = getPackageName();
                    // Lollipop and above use the review API; older versions go straight to the
                    // store link.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requestReview(targetPackage);
                    } else {
                        openStoreLink(activity, targetPackage);
                    }
                    // These UI changes run right away, before the asynchronous review request
                    // completes, leaving one BACK button that reviewDone makes close the screen.
                    nButton.setVisibility(View.VISIBLE);
                    nButton.setText("BACK");
                    nButton.setBackgroundResource(R.drawable.prof);
                    nRatingbar.setVisibility(View.GONE);
                    nTextMore.setVisibility(View.GONE);
                    sButton.setVisibility(View.GONE);
                    reviewDone = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first onResume after onCreate gives 1 and skips the check; coming back from
        // the page, charging or the rating step gives 2 and runs it.
        resumeCount += 1;
        if (((resumeCount) > 1)) {
            // Close when returning from one of the screens this activity opened itself.
            boolean statusConfirmed = true;
            SharedPreferences prefs2 = getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
            String clearToken = prefs2.getString("clear", "");
            // Any of these three tokens in "clear" means a screen started from here set it, so
            // this screen closes. Any other value keeps it open and calls AdManager.loadFirstAvailable again.
            if (clearToken.equals(resumeToken) ||
                    clearToken.equals(altToken) ||
                    clearToken.equals(supportToken))
                statusConfirmed = false;
            if (statusConfirmed) {
                // A return without a known token keeps the screen open and reloads with freshly
                // read config.
                AppConfig cfg2 = new Gson().fromJson(prefs2.getString("tulip", ""), AppConfig.class);
                AdManager.loadFirstAvailable(activity, targetPackage,
                        cfg2.dewalt21, shareKey,
                        cfg2.dewalt22, targetName,
                        cfg2.dewalt23, false);
            }
            if (!statusConfirmed)
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves homeToken in "clear" on exit, the same value written in onCreate.
        getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", homeToken).apply();
        super.onDestroy();
    }

    private void requestReview(String targetPackage) {
        // The request completes asynchronously, so this method returns before either listener
        // runs.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // On failure this listener shows the message and falls back to the store link.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // The result of the launched flow is not used.
                flow.addOnCompleteListener(task2 -> {
                });
            } else {
                Toast.makeText(activity, Objects.requireNonNull(task.getException()).getMessage(), Toast.LENGTH_SHORT).show();
                openStoreLink(activity, targetPackage);
            }
        });
    }

    private void openUrl(String bId) {
        SharedPreferences prefs2 = getSharedPreferences("passmortgage", MODE_PRIVATE);
        // Example: bId "12345" is all digits and gets the "boycott" prefix, while "abc" gets
        // "murakami"; TextUtils.isDigitsOnly returns true for an empty string, so an empty bId
        // takes the digits branch.
        String dest = TextUtils.isDigitsOnly(bId) ?
                prefs2.getString("boycott", "") + bId :
                prefs2.getString("murakami", "") + bId;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dest)));
        } catch (ActivityNotFoundException e) {
            // Only logged; the screen stays as it is, with supportToken already in "clear".
            e.printStackTrace();
        }
    }

    public void openStoreLink(Context context, String pname) {
        SharedPreferences prefs2 = getSharedPreferences("passmortgage", Context.MODE_PRIVATE);
        String ownPackage = prefs2.getString("palashkusum", "");
        String primaryPrefix = prefs2.getString("sings", "");
        String fallbackPrefix = prefs2.getString("tagging", "");
        // Same matching as charging.openStoreLink, but the prefixes and package are read from preferences
        // on every call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(primaryPrefix + pname));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        boolean opened = false;
        for (ResolveInfo resolveInfo : resInfo) {
            // Activities from other packages are skipped; the first match is started and ends the
            // loop.
            if (!resolveInfo.activityInfo.applicationInfo.packageName.equals(ownPackage))
                continue;
            final ComponentName name = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);
            // Same flags as in charging, so an existing task of the target app is brought forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(name);
            context.startActivity(intent);
            opened = true;
            break;
        }
        // Taken when ownPackage is empty or nothing from it resolves; if no app handles the
        // fallback URI, the failure is only logged.
        if (!opened) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fallbackPrefix + pname)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
