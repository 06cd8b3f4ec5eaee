/*
 * Shows a thumbnail of a saved image and a row of share buttons, and is started for a result
 * through launch with the image path and its MIME type. onCreate reads both extras and, if either
 * is missing, finishes at once with a result code. Otherwise setupViews builds the button row, and
 * each item carries a package tag that onClick reads to choose between an app-specific share and
 * the system chooser. A result code is set before each finish path, and onResume also counts
 * visits to decide whether to show a rating prompt.
 */
package com.fendaro.collage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendaro.base.MyApplication;
import com.fendaro.base.common.CommonUtils;
import com.fendaro.base.self.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.BannerAd;
import unnamed.RewardedAdPresenter;
import unnamed.Analytics;
import unnamed.FeedbackHelper;
import unnamed.ShareHelper;
import unnamed.FeedbackConstants;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private String imagePath;
    private String format;
    private BannerAd bannerAd;
    private RewardedAdPresenter rewardedAd;
    private boolean ratePromptShown;

    private static Uri fileToUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    static void shareImage(Activity activity, Uri file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // installs an empty VM policy so sharing a file:// URI is not reported
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, file);
        share.setType("image/*");
        activity.startActivity(Intent.createChooser(share, "分享照片"));
    }

    /**
     * Starts this screen for a result. Both strings must be non-null, or onCreate finishes
     * immediately. The method returns true in every case.
     */
    public static boolean launch(Activity activity, int requestCode, String imagePath, String format) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("format", format);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.share);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Missing extras end the screen before any views are set up, so setupViews and onClick can
        // rely on imagePath and format being set.
        if (!readExtras(getIntent())) {
            setResult(34816);
            finish();
        } else {
            setupViews();
        }
    }

    @Override
    protected String getScreenName() {
        return "Share";
    }

    /**
     * Clears both fields first, so a null intent or a missing extra cannot leave earlier values
     * behind. Returns true only when both strings are present.
     */
    private boolean readExtras(Intent intent) {
        imagePath = null;
        format = null;
        if (intent != null) {
            imagePath = intent.getStringExtra("image_path");
            format = intent.getStringExtra("format");
        }
        return imagePath != null && format != null;
    }

    /**
     * One share button: a drawable id shown above the label, plus the target app package, where a
     * null package means the system chooser.
     */
    private static class ShareTarget {
        private String packageName;
        private int icon;
        private String label;

        private ShareTarget(int icon, String label, String packageName) {
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
        }
    }

    /**
     * Named apps in the order they appear in the row; buildPlatformList appends the chooser entry
     * after them.
     */
    private static ShareTarget[] platforms = {
            new ShareTarget(R.drawable.instagram, "Instagram", "com.instagram.android"),
            new ShareTarget(R.drawable.facebook, "Facebook", "com.facebook.katana"),
            new ShareTarget(R.drawable.messenger, "Messenger", "com.facebook.orca"),
            new ShareTarget(R.drawable.whatsapp, "WhatsApp", "com.whatsapp"),
    };

    /**
     * Each part is skipped when its view is absent from the layout. The thumbnail uses this
     * activity's click handler, which opens it in a viewer.
     */
    private void setupViews() {
        ViewGroup list = (ViewGroup) findViewById(R.id.layout_share_platform);
        if (list != null) {
            addPlatformItems(LayoutInflater.from(this), list, buildPlatformList());
        }
        ImageView imageView = (ImageView) findViewById(R.id.share_thumb);
        if (imageView != null) {
            imageView.setOnClickListener(this);
            Glide.with(this).load(imagePath).asBitmap().centerCrop().into(imageView);
        }
        initExtras();
    }

    private void initExtras() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.onResume();
        }
        if (rewardedAd != null) {
            rewardedAd.onResume();
        }
        // Runs once per activity instance because the flag is never reset, so coming back from a
        // shared app does not count again.
        if (!ratePromptShown) {
            ratePromptShown = true;
            boolean show = false;
            // Once the user has tapped rate, the counter stops changing. Otherwise the stored
            // count is incremented and saved each time: a stored 2 becomes 3, and if
            // RATE_PROMPT_COUNTS contains 3 the event is logged and the dialog is scheduled.
            if (!PreferenceManager.getDefaultSharedPreferences(CommonUtils.getContext())
                    .getBoolean("rateClicked", false)) {
                int saveCount = PreferenceManager.getDefaultSharedPreferences(CommonUtils.getContext())
                        .getInt("saveCount", 0) + 1;
                if (FeedbackConstants.RATE_PROMPT_COUNTS.contains(saveCount)) {
                    Analytics.trackEvent("Other", "Rate", String.valueOf(saveCount));
                    show = true;
                }
                PreferenceManager.getDefaultSharedPreferences(CommonUtils.getContext()).edit()
                        .putInt("saveCount", saveCount).apply();
            }
            if (show) {
                // Waits 500 ms, then skips the dialog if the screen is finishing by then, so it
                // never opens over a closing activity.
                MyApplication.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            FeedbackHelper.showRateDialog(ShareActivity.this);
                        }
                    }
                }, 500L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.onPause();
        }
        if (rewardedAd != null) {
            rewardedAd.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        // Lets every inflated item sit in the action bar with its title text when there is room.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up sets a result and then goes through onBackPressed, which sets the result again and
        // finishes. The home action returns a separate code to the caller.
        if (item.getItemId() == android.R.id.home) {
            setResult(34816);
            onBackPressed();
        } else if (item.getItemId() == R.id.action_home) {
            setResult(34819);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The second call replaces the first, so the caller receives 34816, the same code used for
        // missing extras.
        setResult(13056);
        setResult(34816);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_thumb: {
                // Opens the full image in whatever viewer handles its MIME type. With no viewer
                // installed, the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileToUri(new File(imagePath), this), format);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no viewer available; ignore
                }
                break;
            }
            // Taps on this view are ignored here.
            case R.id.videoAdLayout:
                break;
            default: {
                // Platform buttons carry their package and label as tags set in addPlatformItems.
                // A null package marks the chooser entry.
                String pkgName = (String) v.getTag(R.id.tagID_pkgName);
                String name = (String) v.getTag(R.id.tagID_name);
                if (pkgName == null) {
                    Uri uri = fileToUri(new File(imagePath), this);
                    shareImage(this, uri);
                } else {
                    // When shareToApp returns false, a snackbar shows the share_not_install
                    // message with the app's label and offers a share through other apps instead.
                    boolean ok = ShareHelper.shareToApp(pkgName, this, -1,
                            fileToUri(new File(imagePath), this), format);
                    if (!ok) {
                        Snackbar.make(v, this.getString(R.string.share_not_install, name), Snackbar.LENGTH_LONG)
                                .setAction(R.string.share_to_other, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShareHelper.shareToOthers(ShareActivity.this,
                                                -1,
                                                fileToUri(new File(imagePath), ShareActivity.this), format);
                                    }
                                }).show();
                    }
                }
                break;
            }
        }
    }

    private Collection<ShareTarget> buildPlatformList() {
        // The named platforms, then the "others" entry, whose null package sends clicks to the
        // system chooser.
        List<ShareTarget> items = new ArrayList<ShareTarget>(platforms.length + 1);
        Collections.addAll(items, platforms);
        items.add(new ShareTarget(R.drawable.others, getString(R.string.share_others), null));
        return items;
    }


    /**
     * Each target gets its own inflated item, which is attached only after its TextView is found,
     * so incomplete items never appear. The two tags set here are what onClick's default branch
     * reads.
     */
    private void addPlatformItems(LayoutInflater inflater, ViewGroup parent, Collection<ShareTarget> targets) {
        for (ShareTarget target : targets) {
            ViewGroup itemParent = (ViewGroup) inflater.inflate(R.layout.share_item, parent, false);
            if(parent == null || itemParent == null) continue;
            TextView item = (TextView) itemParent.findViewById(R.id.share_item);
            if (item != null) {
                item.setText(target.label);
                item.setCompoundDrawablesWithIntrinsicBounds(0, target.icon, 0, 0);
                item.setTag(R.id.tagID_pkgName, target.packageName);
                item.setTag(R.id.tagID_name, target.label);
                item.setOnClickListener(this);
                parent.addView(itemParent);
            }
        }
    }
}
