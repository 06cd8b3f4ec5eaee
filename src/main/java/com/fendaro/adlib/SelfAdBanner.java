/*
 * Builds a self-promotion view, as a banner or a card layout, from the settings AdConfig stores.
 * The constructor decides readiness, which needs four things: non-empty "ad4" and "ad6" values,
 * the "ad5" package not installed, an existing cache directory, and the "ad4" icon already saved
 * to its cache file. If only the file is missing, it starts DownloadService and stays not ready,
 * so a later instance can succeed. createView inflates the layout, fills whichever text and icon
 * views it finds, and opens the "ad6" link on click.
 */
package com.fendaro.adlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendaro.base.common.DeviceInfo;
import com.fendaro.collage.R;

import java.io.File;

import unnamed.FileUtils;

public class SelfAdBanner {
    private boolean ready = false;
    private boolean banner;
    private String packageName;
    private String title;
    private String description;
    private String buttonText;
    private String iconUrl;
    private String iconPath;
    private String storeUrl;

    public SelfAdBanner(boolean banner) {
        this.banner = banner;
        iconUrl = AdConfig.getInstance().getString("ad4");
        storeUrl = AdConfig.getInstance().getString("ad6");
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(storeUrl)) {
            return;
        }

        packageName = AdConfig.getInstance().getString("ad5");
        // A null "ad5" skips the installed-app check entirely.
        if (packageName != null && DeviceInfo.isPackageInstalled(AppContext.getContext(), packageName)) {
            return;
        }

        File file = getCacheFile(iconUrl);
        if (file == null) {
            return;
        }

        iconPath = file.getAbsolutePath();
        if (!file.exists()) {
            DownloadService.start(AppContext.getContext(), iconUrl, iconPath);
            return;
        }

        ready = true;
        packageName = AdConfig.getInstance().getString("ad5");
        title = AdConfig.getInstance().getString("ad2");
        description = AdConfig.getInstance().getString("ad3");
        // A banner takes its button text from "ad8" and a card from "ad7", falling back to string
        // resources when the key is absent.
        String key = banner ? "ad8" : "ad7";
        buttonText = AdConfig.getInstance().getString(key);
        if (buttonText == null) {
            buttonText = AppContext.getContext().getString(banner ? R.string.install : R.string.try_it_now);
        }
    }

    public View createView(ViewGroup container) {
        // The fields are filled only when ready, so this guard keeps an unready instance from
        // inflating anything.
        if (!ready) {
            return null;
        }
        int layoutId = banner ? R.layout.ad_self_banner : R.layout.ad_self_card;
        View view = LayoutInflater.from(AppContext.getContext()).inflate(layoutId, container, false);

        ImageView icon = (ImageView) view.findViewById(R.id.admob_native_icon);
        TextView tvTitle = (TextView) view.findViewById(R.id.admob_native_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.admob_native_desc);
        TextView tvAction = (TextView) view.findViewById(R.id.admob_native_btn);

        // Title
        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        // Description
        if (tvDesc != null) {
            tvDesc.setText(description);
        }

        // Action
        if (tvAction != null) {
            tvAction.setText(buttonText);
        }

        // Icon
        if (icon != null) {
            // Loads the local cached file that the constructor confirmed exists, not the remote
            // URL.
            Glide.with(AppContext.getContext()).load(iconPath).asBitmap().into(icon);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // First opens the link restricted to the com.android.vending package. If that
                // throws, it retries without a package so any app can handle it, and a second
                // failure is dropped.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                    // The view was inflated with the application context, so starting an activity
                    // from its context needs NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.vending");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        return view;
    }

    /**
     * Prefers the external cache directory, then the internal one, and returns null when neither
     * exists. The file name depends only on the URL, so one URL always maps to the same file
     * within a given directory.
     */
    static File getCacheFile(String url) {
        File dir = AppContext.getContext().getExternalCacheDir();
        if (dir == null || !dir.exists()) {
            dir = AppContext.getContext().getCacheDir();
        }
        if (dir == null || !dir.exists()) {
            return null;
        }
        return new File(dir, FileUtils.toFileName(url));
    }
}
