/*
 * Shows eight promoted entries whose titles, shared second line and click targets all come from
 * the "passmortgage" preferences, so the screen stays blank until other code has filled those
 * keys. onCreate caches two URI prefixes and a package name in fields before wiring any listener.
 * Each icon click passes its own stored identifier to openStoreLink. The "clear" key receives this
 * screen's token both on create and on destroy, and tenders.onResume checks that key when it
 * decides whether to close after this screen returns.
 */
package com.hd.chinawallpaper.chinespictures.highquality.background.images;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class charging extends AppCompatActivity {

    /**
     * Opened once in onCreate; the click listeners read their identifiers from it at click time,
     * so a value changed after creation is used on the next click.
     */
    SharedPreferences prefs;
    /**
     * Prefix for the second URI, tried only when no activity from ownPackage can view the first
     * one.
     */
    String fallbackPrefix;
    /**
     * Prefixed to every entry identifier to build the first URI that openStoreLink resolves.
     */
    String primaryPrefix;
    /**
     * Package an activity must belong to before openStoreLink targets it directly; installed
     * package names are never empty, so an empty value matches nothing.
     */
    String ownPackage;
    /**
     * Token written to "clear" so that tenders.onResume can recognise a return from this screen.
     */
    String clearToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.suggests);
        Button btnBack = (Button) findViewById(R.id.stefan);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fields are filled here, before any listener can fire, because openStoreLink reads
        // the fields rather than the preferences.
        prefs = getSharedPreferences("passmortgage", MODE_PRIVATE);
        fallbackPrefix = prefs.getString("tagging", "");
        primaryPrefix = prefs.getString("sings", "");
        ownPackage = prefs.getString("palashkusum", "");
        clearToken = prefs.getString("samanvaya", "");
        // Writing the token at creation matters: when this screen finishes, the previous activity
        // resumes before this one's onDestroy runs, so a value set only in onDestroy would arrive
        // too late for tenders.onResume.
        getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", clearToken).apply();
        TextView title1 = (TextView) findViewById(R.id.thumbnail);
        // The first block has two text lines, from "headache" and "hale"; blocks two to eight each
        // have their own title key and all reuse "hale" for the second line.
        title1.setText(prefs.getString("confirming", ""));
        TextView oprtr1 = (TextView) findViewById(R.id.rhetoric);
        oprtr1.setText(prefs.getString("headache", ""));
        TextView spls1 = (TextView) findViewById(R.id.splendid);
        spls1.setText(prefs.getString("hale", ""));
        ImageView icon1 = (ImageView) findViewById(R.id.result);
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identifier is read at click time; if its key is missing, the URI is just the
                // prefix.
                openStoreLink(charging.this,
                        prefs.getString("forehead", ""));
            }
        });
        TextView title2 = (TextView) findViewById(R.id.gafur);
        title2.setText(prefs.getString("belgian", ""));
        TextView oprtr2 = (TextView) findViewById(R.id.antigens);
        oprtr2.setText(prefs.getString("hale", ""));
        ImageView icon2= (ImageView) findViewById(R.id.gannett);
        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("abhinanda", ""));
            }
        });
        TextView title3 = (TextView) findViewById(R.id.attacks);
        title3.setText(prefs.getString("casts", ""));
        TextView oprtr3 = (TextView) findViewById(R.id.censorship);
        oprtr3.setText(prefs.getString("hale", ""));
        ImageView icon3= (ImageView) findViewById(R.id.dhinanta);
        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("notably", ""));
            }
        });
        TextView title4 = (TextView) findViewById(R.id.william);
        title4.setText(prefs.getString("heroic", ""));
        TextView oprtr4 = (TextView) findViewById(R.id.reebok);
        oprtr4.setText(prefs.getString("hale", ""));
        ImageView icon4= (ImageView) findViewById(R.id.swapnil);
        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("convention", ""));
            }
        });
        TextView title5 = (TextView) findViewById(R.id.thesaurus);
        title5.setText(prefs.getString("plano", ""));
        TextView oprtr5 = (TextView) findViewById(R.id.enrichment);
        oprtr5.setText(prefs.getString("hale", ""));
        ImageView icon5= (ImageView) findViewById(R.id.learners);
        icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("mania", ""));
            }
        });
        TextView title6 = (TextView) findViewById(R.id.meaningful);
        title6.setText(prefs.getString("petrol", ""));
        TextView oprtr6 = (TextView) findViewById(R.id.novell);
        oprtr6.setText(prefs.getString("hale", ""));
        ImageView icon6= (ImageView) findViewById(R.id.hair);
        icon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("hazardous", ""));
            }
        });
        TextView title7 = (TextView) findViewById(R.id.jess);
        title7.setText(prefs.getString("todd", ""));
        TextView oprtr7 = (TextView) findViewById(R.id.closer);
        oprtr7.setText(prefs.getString("hale", ""));
        ImageView icon7 = (ImageView) findViewById(R.id.accumulate);
        icon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("yamajith", ""));
            }
        });
        TextView title8 = (TextView) findViewById(R.id.graders);
        title8.setText(prefs.getString("incidence", ""));
        TextView oprtr8 = (TextView) findViewById(R.id.meadow);
        oprtr8.setText(prefs.getString("hale", ""));
        ImageView icon8= (ImageView) findViewById(R.id.publishes);
        icon8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreLink(charging.this,
                        prefs.getString("hansen", ""));
            }
        });
        // Sets the root background to black after inflation, replacing any background the layout
        // gives it.
        RelativeLayout mainLL = (RelativeLayout) findViewById(R.id.mainLL);
        mainLL.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Its public View-taking signature fits an android:onClick attribute; it only closes the
     * screen.
     */
    public void exits(View view) {
        finish();
    }

    // Opens the entry in the preferred app if it is installed, otherwise through the fallback URL.
    public void openStoreLink(Context context, String pname) {
        // Example: primaryPrefix "p:" and pname "x" give the candidate URI "p:x";
        // queryIntentActivities then lists the activities able to view it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(primaryPrefix + pname));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        boolean opened = false;
        // Only the first resolved activity from ownPackage is started, and the break keeps a
        // second match from launching too.
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(ownPackage)) {
                final ComponentName name = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);
                // NEW_TASK lets a non-Activity context start this; RESET_TASK_IF_NEEDED and
                // CLEAR_TOP bring the target's existing task forward instead of stacking another
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Pinning the component sends the intent straight to that activity, with no
                // chooser.
                intent.setComponent(name);
                context.startActivity(intent);
                opened = true;
                break;
            }
        }
        // The fallback also applies when ownPackage is empty or nothing resolves the primary URI.
        // It is started with no component or extra flags; when no app handles it, nothing opens.
        if (!opened) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fallbackPrefix + pname)));
            } catch (ActivityNotFoundException e) {
                // The failure is only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The same token is written again on exit, so "clear" still names this screen once it is
        // gone.
        getSharedPreferences("passmortgage", MODE_PRIVATE).edit().putString("clear", clearToken).apply();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
