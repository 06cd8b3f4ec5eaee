/*
 * Builds the collage screen's bottom toolbar and turns taps on it into popup and editor fragments
 * hosted by the attached CollageActivity. onCreateView inflates a horizontally scrolling bar and
 * reads the photo list from CollageSettings. It then picks one of three button-id arrays by
 * AppConfig.mode (0, 1 or 5), and addButtons inflates a labelled, possibly dimmed TextView for
 * each id. A tap reaches onClick, which opens or toggles the tapped tool and, for most other
 * tools, removes their fragment by tag and clears their check state through setButtonChecked,
 * which tracks the last checked button in selectedView. The bar's scroll offset is saved to
 * CollageSettings after a release and restored after the first layout, and hideOpenPopup closes
 * the first open popup it finds. onAttach must run before onCreateView, because every method reads
 * the activity field it sets.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaro.base.BaseFragment;
import com.fendaro.base.common.ContextHolder;
import com.fendaro.base.common.ToastUtils;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

/**
 * Also serves as the AnimationListener for the two-phase pulse that animateTarget starts and
 * onAnimationEnd continues.
 */
public class BottomMenuFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Button ids shown in mode 5, in display order; nine ids, so addButtons uses the narrower
     * scrolling width for them.
     */
    private int[] singlePhotoButtons = new int[]{R.id.btn_insta_fit, R.id.btn_edit, R.id.btn_filter_adjust, R.id.btn_sticker, R.id.btn_text, R.id.btn_blur, R.id.btn_crop, R.id.btn_mosaic, R.id.btn_draw};
    private LinearLayout buttonContainer;
    /**
     * Cleared in onCreateView once the photo count reaches the mode's limit; addButtons then dims
     * the add button, and showAddPhoto shows a limit toast instead of picking a photo.
     */
    private boolean canAdd = true;
    /**
     * Button ids shown in mode 1; like singlePhotoButtons it holds more than six ids, so the row
     * scrolls.
     */
    private int[] freeButtons = new int[]{R.id.btn_background, R.id.btn_edit, R.id.btn_filter_adjust, R.id.btn_ratio, R.id.btn_border_on, R.id.btn_text, R.id.btn_sticker, R.id.btn_draw, R.id.btn_add};
    /**
     * Set in onAttach and used by nearly every method to host fragments, open editors and read
     * resources.
     */
    private CollageActivity activity;
    private boolean isMultiMode;
    private boolean isSinglePhoto;
    private View lastClickedView;
    /**
     * Prefix for every StatsLogger event code sent here; onCreateView replaces it per mode, and in
     * mode 5 per fit mode, before any button can be tapped.
     */
    private String logPrefix = "CP";
    /**
     * Photo limit read from CollageSettings; it is the add limit in mode 1 and the number shown in
     * the limit toast for modes 0, 1 and 4.
     */
    private int maxPhotos;
    private ImageView previewImage;
    /**
     * Used by addButtons to dim the edit and adjust buttons in mode 1 when there are no photos
     * yet.
     */
    private int photoCount;
    /**
     * The Checkable most recently checked through setButtonChecked, reset to null when that same
     * Checkable is unchecked.
     */
    private Checkable selectedView;
    private HorizontalScrollView scrollView;
    /**
     * Re-fetched from the activity in animateTarget and read again in onAnimationEnd to size the
     * second phase of the pulse.
     */
    private ShapeImageView targetView;
    /**
     * Value read from ConfigStore while the layout button is built; showLayoutPopup hands it to
     * LayoutThumbFragment as its label.
     */
    private String tempLayout;
    /**
     * Phase of the pulse animation: 1 while shrinking; onAnimationEnd moves it to 2 when it starts
     * the grow phase, so the end of that phase does nothing more.
     */
    private int animationStep = 1;
    private float scaleOffset = -0.3f;
    /**
     * Button ids shown in mode 0; five ids, so addButtons splits the screen width evenly among
     * them.
     */
    private int[] gridButtons = new int[]{R.id.btn_layout, R.id.btn_border, R.id.btn_ratio, R.id.btn_background, R.id.btn_add_more};

    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a CollageActivity; the field is
        // set before super.onAttach so it is ready for any code running after it.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Accepts either a Checkable view or a ViewGroup whose first child is Checkable; any other
     * view, or null, leaves all state unchanged, so callers may pass findViewById results without
     * checking them.
     */
    private void setButtonChecked(View button, boolean checked) {
        Checkable checkable = null;
        if (button instanceof Checkable) {
            checkable = (Checkable) button;
        } else if ((button instanceof ViewGroup) && ((ViewGroup) button).getChildCount() > 0) {
            // The parameter is replaced by the child here, so the identity check below compares
            // against the same object that was stored when it was checked.
            button = ((ViewGroup) button).getChildAt(0);
            if (button instanceof Checkable) {
                checkable = (Checkable) button;
            }
        }
        if (checkable != null) {
            checkable.setChecked(checked);
            if (checked) {
                this.selectedView = checkable;
            } else if (this.selectedView == button) {
                this.selectedView = null;
            }
        }
    }

    private void select(View button) {
        setButtonChecked(button, true);
    }

    private void deselect(View button) {
        setButtonChecked(button, false);
    }

    /**
     * Inflates one button per id in order and appends it to buttonContainer; the id decides icon,
     * label, dim state and whether it is added at all.
     */
    private void addButtons(LayoutInflater inflater, int[] btnResources, boolean isMulti) {
        // Once set by the edit or adjust button, stays set for the rest of the loop
        boolean editLabelSet = false;
        int buttonWidth;
        int displayWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        int height = this.activity.getResources().getDimensionPixelSize(com.fendaro.image.R.dimen.grid_bottomBtn_height);
        // Six or fewer buttons share the screen width exactly, for example 1080 / 5 = 216 px each;
        // more than six get 1080 / 5.5 = 196.36, truncated to 196 px, so about five and a half are
        // visible and the rest scroll.
        if (btnResources.length <= 6) {
            buttonWidth = displayWidth / btnResources.length;
        } else {
            buttonWidth = (int) (displayWidth / 5.5f);
        }
        for (int r : btnResources) {
            Drawable dw;
            // Inflated with the container as parent only to resolve layout attributes;
            // attachToRoot is false because the view is added later, and only if the add rules at
            // the end of the loop allow it.
            View view = inflater.inflate(R.layout.bottom_button_single, this.buttonContainer, false);
            // Replaces the inflated layout params so every button has the computed width and the
            // fixed bottom-bar height.
            view.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, height));
            // The inner TextView, not the inflated root, takes the click listener and the button's
            // id; onClick dispatches on that id, and other methods find the button again with
            // buttonContainer.findViewById.
            TextView btnText = (TextView) view.findViewById(R.id.btnbottom);
            btnText.setOnClickListener(this);
            // If neither branch below applies (not multi mode and exactly one photo), this button
            // gets no icon or text. Whether it is added then depends only on `editLabelSet`, which stays
            // true once any earlier edit or adjust button has set it.
            if (r == R.id.btn_edit) {
                if (isMulti) {
                    editLabelSet = true;
                    dw = getResources().getDrawable(R.drawable.i_filter);
                    // Dimmed in mode 1 with no photos, or in mode 4 when the first item is
                    // disabled; the 0.5 view alpha also fades the compound drawable, so only the
                    // enabled branch resets the drawable's own alpha.
                    if ((AppConfig.mode == 1 && this.photoCount == 0) || (4 == AppConfig.mode && CollageSettings.getInstance().isItemDisabled(0))) {
                        btnText.setAlpha(0.5f);
                        if (dw != null) {
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    } else {
                        btnText.setAlpha(1.0f);
                        if (dw != null) {
                            dw.setAlpha(255);
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    }
                    btnText.setText(R.string.store_filter);
                } else if (CollageSettings.getInstance().getPhotos().length != 1) {
                    editLabelSet = true;
                    dw = getResources().getDrawable(R.drawable.crop);
                    if (AppConfig.mode == 1 && this.photoCount == 0) {
                        btnText.setAlpha(0.5f);
                        if (dw != null) {
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    } else {
                        btnText.setAlpha(1.0f);
                        if (dw != null) {
                            dw.setAlpha(255);
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    }
                    btnText.setText(R.string.crop_text);
                }
                // The id is set even when no label was applied, so the add rule below still
                // recognises the view.
                btnText.setId(R.id.btn_edit);
            } else if (r == R.id.btn_filter_adjust) {
                if (isMulti) {
                    editLabelSet = true;
                    dw = getResources().getDrawable(R.drawable.adjust);
                    if ((AppConfig.mode == 1 && this.photoCount == 0) || (4 == AppConfig.mode && CollageSettings.getInstance().isItemDisabled(0))) {
                        btnText.setAlpha(0.5f);
                        if (dw != null) {
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    } else {
                        btnText.setAlpha(1.0f);
                        if (dw != null) {
                            dw.setAlpha(255);
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    }
                    btnText.setText(R.string.adjust_mode);
                } else if (CollageSettings.getInstance().getPhotos().length != 1) {
                    editLabelSet = true;
                    dw = getResources().getDrawable(R.drawable.crop);
                    if (AppConfig.mode == 1 && this.photoCount == 0) {
                        btnText.setAlpha(0.5f);
                        if (dw != null) {
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    } else {
                        btnText.setAlpha(1.0f);
                        if (dw != null) {
                            dw.setAlpha(255);
                            btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                        }
                    }
                    btnText.setText(R.string.crop_text);
                }
                btnText.setId(R.id.btn_filter_adjust);
            } else if (r == R.id.btn_background) {
                dw = getResources().getDrawable(R.drawable.i_background);
                if (4 == AppConfig.mode && !CollageSettings.getInstance().isBackgroundEnabled()) {
                    btnText.setAlpha(0.5f);
                    if (dw != null) {
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                } else {
                    btnText.setAlpha(1.0f);
                    if (dw != null) {
                        dw.setAlpha(255);
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                }
                btnText.setText(R.string.background_text);
                btnText.setId(R.id.btn_background);
            } else if (r == R.id.btn_ratio) {
                dw = getResources().getDrawable(R.drawable.i_ratio);
                // Disabled in mode 4 when ratio is turned off, and in mode 9 whatever the settings
                // say.
                boolean enabled = true;
                if (AppConfig.mode == 4 && !CollageSettings.getInstance().isRatioEnabled()) {
                    enabled = false;
                } else if (AppConfig.mode == 9) {
                    enabled = false;
                }
                if (!enabled) {
                    btnText.setAlpha(0.5f);
                    if (dw != null) {
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                } else {
                    btnText.setAlpha(1.0f);
                    if (dw != null) {
                        dw.setAlpha(255);
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                }
                btnText.setText(R.string.ratio_text);
                btnText.setId(R.id.btn_ratio);
            } else if (r == R.id.btn_layout) {
                dw = getResources().getDrawable(R.drawable.i_layout);
                if (4 == AppConfig.mode && !CollageSettings.getInstance().isLayoutEnabled()) {
                    btnText.setAlpha(0.5f);
                    if (dw != null) {
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                } else {
                    btnText.setAlpha(1.0f);
                    if (dw != null) {
                        dw.setAlpha(255);
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                }
                // When the stored ConfigStore value differs from the one last kept under
                // "FlnyYACn", it is saved there and "q6feWYEy" is set to true; showLayoutPopup
                // later resets that flag to false.
                this.tempLayout = ConfigStore.getInstance(ContextHolder.getContext()).getValue("other", "TempLayout");
                if (this.tempLayout != null && !this.tempLayout.equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FlnyYACn", ""))) {
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    edit.putString("FlnyYACn", this.tempLayout);
                    edit.putBoolean("q6feWYEy", true);
                    edit.apply();
                }
                if (AppConfig.mode != 4 && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("q6feWYEy", true)) {
                    btnText.setText(R.string.layout_text);
                    btnText.setId(R.id.btn_layout);
                } else {
                    btnText.setText(R.string.layout_text);
                    btnText.setId(R.id.btn_layout);
                }
            } else if (r == R.id.btn_border) {
                dw = getResources().getDrawable(R.drawable.i_border);
                // In mode 4 the border button uses the layout switch, the same gate that
                // showBorderPopup checks.
                if (4 == AppConfig.mode && !CollageSettings.getInstance().isLayoutEnabled()) {
                    btnText.setAlpha(0.5f);
                    if (dw != null) {
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                } else {
                    btnText.setAlpha(1.0f);
                    if (dw != null) {
                        dw.setAlpha(255);
                        btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    }
                }
                btnText.setText(R.string.border_text);
                btnText.setId(R.id.btn_border);
            } else if (r == R.id.btn_border_on) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.borderfreeon, 0, 0);
                btnText.setId(R.id.btn_border_on);
                PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
                // A null array takes the same branch as a non-empty one; only an empty array dims
                // the button to 0.5.
                if (photos == null || photos.length != 0) {
                    if (!CollageSettings.getInstance().hasBorder()) {
                        btnText.setText(R.string.border_text);
                        dw = getResources().getDrawable(R.drawable.borderfreeon);
                    } else {
                        btnText.setText(R.string.no_border_text);
                        dw = getResources().getDrawable(R.drawable.borderfreeoff);
                    }
                    dw.setAlpha(255);
                    btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                } else {
                    if (!CollageSettings.getInstance().hasBorder()) {
                        dw = getResources().getDrawable(R.drawable.borderfreeon);
                        btnText.setText(R.string.border_text);
                    } else {
                        btnText.setText(R.string.no_border_text);
                        dw = getResources().getDrawable(R.drawable.borderfreeoff);
                    }
                    btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                    btnText.setAlpha(0.5f);
                }
            } else if (r == R.id.btn_draw) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.draw, 0, 0);
                btnText.setText(R.string.draw_text);
                btnText.setId(R.id.btn_draw);
            } else if (r == R.id.btn_text) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.text, 0, 0);
                // In mode 8 the text button is labelled with the movie-mode string instead of the
                // plain text label.
                if (AppConfig.mode == 8) {
                    btnText.setText(R.string.main_moviemode);
                } else {
                    btnText.setText(R.string.text_text);
                }
                btnText.setId(R.id.btn_text);
            } else if (r == R.id.btn_switch) {
                // Fit mode 1 offers the original-size view, modes 2 and 4 offer the Instagram fit,
                // and any other value leaves the button with no icon or text; updateSwitchButton
                // applies the same mapping later.
                switch (CollageSettings.getInstance().getFitMode()) {
                    case 1:
                        btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fit, 0, 0);
                        btnText.setText(R.string.fit_original);
                        break;
                    case 2:
                    case 4:
                        btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.original, 0, 0);
                        btnText.setText(R.string.fit_instagram);
                        break;
                }
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("LNCSFjkc", true)) {
                }
                btnText.setId(R.id.btn_switch);
            } else if (r == R.id.btn_insta_fit) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fit, 0, 0);
                btnText.setText(R.string.fit_in_text);
                btnText.setId(R.id.btn_insta_fit);
            } else if (r == R.id.btn_sticker) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sticker, 0, 0);
                btnText.setText(R.string.sticker_text);
                btnText.setId(R.id.btn_sticker);
            } else if (r == R.id.btn_add) {
                // Uses the same icon either way; when canAdd is false only the view alpha is
                // lowered, so the button still receives taps and showAddPhoto handles the refusal.
                dw = this.activity.getResources().getDrawable(R.drawable.i_more);
                if (this.canAdd) {
                    dw.setAlpha(255);
                    btnText.setAlpha(1.0f);
                } else {
                    btnText.setAlpha(0.5f);
                }
                btnText.setCompoundDrawablesWithIntrinsicBounds(null, dw, null, null);
                btnText.setText(R.string.bgimage);
                btnText.setId(R.id.btn_add);
            } else if (r == R.id.btn_add_more) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(null, this.activity.getResources().getDrawable(R.drawable.i_more), null, null);
                btnText.setText(R.string.add_text);
                btnText.setId(R.id.btn_add_more);
            } else if (r == R.id.btn_crop) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crop, 0, 0);
                btnText.setText(R.string.crop_text);
                btnText.setId(R.id.btn_crop);
            } else if (r == R.id.btn_retouch && FeatureManager.getInstance().isAvailable() && !FeatureManager.getInstance().isRestricted() && FeatureManager.getInstance().isSupported(getActivity())) {
                btnText.setText(R.string.retouch_text);
                btnText.setId(R.id.btn_retouch);
            } else if (r == R.id.btn_mosaic) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.masaic, 0, 0);
                btnText.setText(R.string.mosaic);
                btnText.setId(R.id.btn_mosaic);
            } else if (r == R.id.btn_size) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_adjust_text_size, 0, 0);
                btnText.setText(R.string.movie_text_size);
                btnText.setId(R.id.btn_size);
            } else if (r == R.id.btn_blur) {
                btnText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.i_blur, 0, 0);
                btnText.setText(R.string.blur_text);
                btnText.setId(R.id.btn_blur);
            }
            // Retouch is added whenever the device reports support, even when the label branch
            // above was skipped. Edit is added only if `editLabelSet` is true by now. Every other id is
            // always added, including ids that matched no branch above.
            if (r == R.id.btn_retouch && FeatureManager.getInstance().isSupported(getActivity())) {
                this.buttonContainer.addView(view);
            } else if (r == R.id.btn_edit && editLabelSet) {
                this.buttonContainer.addView(view);
            } else if (r != R.id.btn_retouch && r != R.id.btn_edit) {
                this.buttonContainer.addView(view);
            }
        }
    }

    /**
     * Returns the inflated bar, or null after reporting an error when CollageSettings has no photo
     * array; the chosen button set is filled in before the view is returned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bottomMenu;
        try {
            // If this inflation throws InflateException, the catch below inflates the other layout
            // and skips all scroll setup, so scrollView gets no listeners and the saved offset is
            // not restored.
            bottomMenu = inflater.inflate(R.layout.fragment_bottom_main_single, container, false);
            this.scrollView = (HorizontalScrollView) bottomMenu.findViewById(R.id.bottom_single_scrollview);
            // Restores the saved horizontal offset after the first layout pass, when the children
            // have widths; the listener removes itself so later layouts do not jump back to the
            // saved offset.
            this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (CollageSettings.getInstance().getScrollX() > 0) {
                        BottomMenuFragment.this.scrollView.scrollTo(CollageSettings.getInstance().getScrollX(), 0);
                    }
                    BottomMenuFragment.this.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Returns false from onTouch so the scroll view still handles every touch and fling on
            // its own.
            this.scrollView.setOnTouchListener(new View.OnTouchListener() {
                // Polls the scroll position until it stops changing, then stores it
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        View view = (View) msg.obj;
                        // Example: released mid-fling at 300 with lastScrollX 0, the first check
                        // stores 300 and retries after 50 ms; a read of 420 retries again, and a
                        // second 420 saves 420 and stops.
                        if (msg.what == scrollWhat) {
                            if (lastScrollX == view.getScrollX()) {
                                CollageSettings.getInstance().setScrollX(lastScrollX);
                                return;
                            }
                            lastScrollX = view.getScrollX();
                            handler.sendMessageDelayed(handler.obtainMessage(scrollWhat, view), 50);
                        }
                    }
                };
                // Kept across gestures, so after a release where the bar did not move, the first
                // check matches at once and saves immediately.
                private int lastScrollX = 0;
                // Message code that tags this poller's messages; handleMessage ignores any other
                // code.
                private int scrollWhat = 1889;

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // The first check runs 5 ms after the finger lifts; later checks are
                            // spaced 50 ms apart.
                            handler.sendMessageDelayed(handler.obtainMessage(scrollWhat, v), 5);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } catch (InflateException e) {
            // Requests garbage collection twice before retrying with the alternative layout.
            System.gc();
            System.gc();
            bottomMenu = inflater.inflate(R.layout.fragment_bottom_main, container, false);
        }
        // Both layouts must contain this container, since addButtons appends every button to it.
        this.buttonContainer = (LinearLayout) bottomMenu.findViewById(R.id.fragment_bottom);
        this.isMultiMode = this.activity.isMultiMode();
        PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
        if (photos == null) {
            ErrorReporter.report("b", this.activity, true);
            return null;
        }
        // Both values come from the array length, so a later change to the photo list is not
        // reflected until the view is created again.
        this.isSinglePhoto = photos.length == 1;
        this.photoCount = photos.length;
        this.maxPhotos = CollageSettings.getInstance().getMaxPhotos();
        // Only modes 0, 1 and 5 add buttons; in any other mode the container stays empty and
        // canAdd keeps its initial true.
        switch (AppConfig.mode) {
            case 0:
                this.logPrefix = "CP";
                // Mode 0 tests a fixed cap of 20, while mode 1 tests the maxPhotos value read from
                // CollageSettings.
                if (photos.length >= 20) {
                    this.canAdd = false;
                }
                addButtons(inflater, this.gridButtons, this.isMultiMode);
                break;
            case 1:
                if (photos.length >= this.maxPhotos) {
                    this.canAdd = false;
                }
                addButtons(inflater, this.freeButtons, this.isMultiMode);
                this.logPrefix = "FreeP";
                break;
            case 5:
                // Fit modes other than 1, 2 and 4 keep the prefix already in the field, "CP" by
                // default.
                switch (CollageSettings.getInstance().getFitMode()) {
                    case 1:
                        this.logPrefix = "CP/SG/InFit";
                        break;
                    case 2:
                        this.logPrefix = "CP/SG/Orig";
                        break;
                    case 4:
                        this.logPrefix = "CP/SG/Shape";
                        break;
                }
                addButtons(inflater, this.singlePhotoButtons, this.isMultiMode);
                break;
        }
        return bottomMenu;
    }

    public void refreshOnResume() {
        // Shows the blur popup once for a pending request; the flag is cleared only afterwards, so
        // showBlurPopup still sees it set and skips its first-use preference write.
        if (AppConfig.pendingBlur) {
            showBlurPopup();
            AppConfig.pendingBlur = false;
        }
    }

    /**
     * Ignores taps while the activity is busy or this fragment is detached. Each block below
     * handles one tool: the tapped one opens or toggles, and most of the others remove their
     * fragment tags and clear their check state, in the order written.
     */
    public void onClick(View v) {
        if (this.activity.busy || !isAdded() || getActivity() == null) {
            return;
        }
        this.lastClickedView = v;
        View b;
        // Opening a popup goes through its show method, which toggles it closed if its tag is
        // already present.
        if (v.getId() == R.id.btn_ratio) {
            showRatioPopup();
        } else {
            b = this.buttonContainer.findViewById(R.id.btn_ratio);
            this.activity.removeFragment("fishingxm");
            deselect(b);
        }
        if (v.getId() == R.id.btn_layout) {
            showLayoutPopup();
        } else {
            b = this.buttonContainer.findViewById(R.id.btn_layout);
            this.activity.removeFragment("fishingxk");
            this.activity.removeFragment("fishingxc");
            this.activity.removeFragment("fishingxm");
            deselect(b);
        }
        if (v.getId() == R.id.btn_background) {
            showBackgroundPopup();
        } else {
            b = this.buttonContainer.findViewById(R.id.btn_background);
            this.activity.removeFragment("fishingx8");
            deselect(b);
        }
        if (v.getId() == R.id.btn_edit) {
            // Both the filter and the adjust path are handled by openEditor; the flag chooses
            // which tab FilterProcessFragment opens on.
            openEditor(false);
        } else {
            this.activity.removeFragment(FilterProcessFragment.TAG);
            deselect(this.buttonContainer.findViewById(R.id.btn_edit));
        }
        if (v.getId() == R.id.btn_filter_adjust) {
            openEditor(true);
        } else {
            this.activity.removeFragment(FilterProcessFragment.TAG);
            deselect(this.buttonContainer.findViewById(R.id.btn_filter_adjust));
        }
        if (v.getId() == R.id.btn_border) {
            showBorderPopup();
        } else {
            b = this.buttonContainer.findViewById(R.id.btn_border);
            this.activity.removeFragment("fishingx8");
            this.activity.removeFragment("fishingxc");
            deselect(b);
        }
        // The insta-fit fragment is never checked, so other taps only remove it and leave every
        // check state alone.
        if (v.getId() == R.id.btn_insta_fit) {
            showInstaFitPopup();
        } else {
            this.activity.removeFragment(InstaFitFragment.TAG);
        }
        // Flips the label before toggling, based on the current border state: a collage with a
        // border now offers border_text again. An empty photo array shows a toast and leaves the
        // border unchanged; a null array is handled like a non-empty one.
        if (v.getId() == R.id.btn_border_on) {
            StatsLogger.log(this.logPrefix + "406");
            TextView borderBtn = (TextView) this.buttonContainer.findViewById(R.id.btn_border_on);
            PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
            if (photos == null || photos.length != 0) {
                if (CollageSettings.getInstance().hasBorder()) {
                    borderBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.borderfreeon, 0, 0);
                    borderBtn.setText(R.string.border_text);
                } else {
                    borderBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.borderfreeoff, 0, 0);
                    borderBtn.setText(R.string.no_border_text);
                }
                borderBtn.invalidate();
                this.activity.toggleBorder();
            } else {
                ToastUtils.show(new WeakReference<Context>(this.activity), getString(R.string.only_one_photo_need));
            }
        }
        // Draw, add and the more sheet are chained, and other taps never close or deselect them
        // here; the draw editor closes only when its own toggle runs again.
        if (v.getId() == R.id.btn_draw) {
            showDrawEditor();
        } else if (v.getId() == R.id.btn_add) {
            showAddPhoto();
        } else if (v.getId() == R.id.btn_add_more) {
            showMoreSheet();
        }
        if (v.getId() == R.id.btn_switch) {
            StatsLogger.log(this.logPrefix + "400");
            // updateSwitchButton relabels from whatever fit mode CollageSettings reports once this
            // refresh has run.
            this.activity.refreshCollage(false, 0, true, null);
            updateSwitchButton();
        }
        if (v.getId() == R.id.btn_text) {
            b = this.buttonContainer.findViewById(R.id.btn_text);
            if (b != null) {
                select(b);
            }
            showTextEditor();
        } else {
            deselect(this.buttonContainer.findViewById(R.id.btn_text));
        }
        if (v.getId() == R.id.btn_sticker) {
            b = this.buttonContainer.findViewById(R.id.btn_sticker);
            if (b != null) {
                // Checked when the sticker fragment is not present yet and unchecked when it is,
                // so the check follows the tool's expected state after showStickerEditor.
                setButtonChecked(b, !this.activity.hasFragment(CollageActivity.TAG_STICKERS));
            }
            showStickerEditor();
        } else {
            this.activity.removeFragment(CollageActivity.TAG_STICKERS);
            deselect(this.buttonContainer.findViewById(R.id.btn_sticker));
        }
        if (v.getId() == R.id.btn_crop) {
            b = this.buttonContainer.findViewById(R.id.btn_crop);
            if (b != null) {
                select(b);
            }
            showCropEditor();
        } else {
            deselect(this.buttonContainer.findViewById(R.id.btn_crop));
        }
        if (v.getId() == R.id.btn_retouch) {
            b = this.buttonContainer.findViewById(R.id.btn_retouch);
            if (b != null) {
                select(b);
            }
            this.activity.openRetouch(0, 0);
        } else {
            deselect(this.buttonContainer.findViewById(R.id.btn_retouch));
        }
        if (v.getId() == R.id.btn_mosaic) {
            b = this.buttonContainer.findViewById(R.id.btn_mosaic);
            if (b != null) {
                select(b);
            }
            this.activity.openMosaic(0);
        } else {
            deselect(this.buttonContainer.findViewById(R.id.btn_mosaic));
        }
        // The size button is deselected only when its fragment exists; otherwise its check state
        // is left as it was.
        if (v.getId() == R.id.btn_size) {
            showSizePopup();
        } else if (this.activity.hasFragment("fishingx6")) {
            this.activity.removeFragment("fishingx6");
            deselect(this.buttonContainer.findViewById(R.id.btn_size));
        }
        if (v.getId() == R.id.btn_blur) {
            showBlurPopup();
            // Returns early so the blur cleanup below runs only when another button was tapped.
            return;
        }
        View view = this.buttonContainer.findViewById(R.id.btn_blur);
        this.activity.removeFragment("fishingxb");
        deselect(view);
    }

    /**
     * Relabels the switch button from the current fit mode; returns without change when the
     * container holds no switch button or the fit mode is not 1, 2 or 4.
     */
    public void updateSwitchButton() {
        TextView btn = (TextView) this.buttonContainer.findViewById(R.id.btn_switch);
        if (btn != null) {
            switch (CollageSettings.getInstance().getFitMode()) {
                case 1:
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.fit, 0, 0);
                    btn.setText(R.string.fit_original);
                    return;
                case 2:
                case 4:
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.original, 0, 0);
                    btn.setText(R.string.fit_instagram);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Closes only the first open popup found, checking tags in the order background, ratio,
     * layout, border, size, filter, blur, and returns true if one was closed. The draw, sticker
     * and insta-fit fragments are not checked, so with only those open it returns false.
     */
    public boolean hideOpenPopup() {
        boolean closed = true;
        FragmentManager fm = this.activity.getSupportFragmentManager();
        if (fm.findFragmentByTag("fishingx8") != null) {
            this.activity.removeFragment("fishingx8");
            deselect(this.buttonContainer.findViewById(R.id.btn_background));
        } else if (fm.findFragmentByTag("fishingxm") != null) {
            this.activity.removeFragment("fishingxm");
            deselect(this.buttonContainer.findViewById(R.id.btn_ratio));
        } else if (fm.findFragmentByTag("fishingxk") != null) {
            this.activity.removeFragment("fishingxk");
            deselect(this.buttonContainer.findViewById(R.id.btn_layout));
        } else if (fm.findFragmentByTag("fishingxc") != null) {
            this.activity.removeFragment("fishingxc");
            deselect(this.buttonContainer.findViewById(R.id.btn_border));
        } else if (fm.findFragmentByTag("fishingx6") != null) {
            this.activity.removeFragment("fishingx6");
            deselect(this.buttonContainer.findViewById(R.id.btn_size));
        } else if (fm.findFragmentByTag(FilterProcessFragment.TAG) != null) {
            this.activity.removeFragment(FilterProcessFragment.TAG);
            View editBtn = this.buttonContainer.findViewById(R.id.btn_edit);
            this.activity.removeFragment(FilterProcessFragment.TAG);
            deselect(editBtn);
        } else if (fm.findFragmentByTag("fishingxb") != null) {
            this.activity.removeFragment("fishingxb");
            deselect(this.buttonContainer.findViewById(R.id.btn_blur));
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * In mode 8 it edits the first collage item if that is a TextSticker and does nothing
     * otherwise. In other modes it creates, places and selects a new sticker, then opens the text
     * editor for it.
     */
    private void showTextEditor() {
        if (AppConfig.mode == 8) {
            CollageItem item = this.activity.getCollageView().getItems().get(0);
            if (item instanceof TextSticker) {
                this.activity.editText((TextSticker) item);
                ((TextSticker) item).lock();
                return;
            }
            return;
        }
        StatsLogger.log(this.logPrefix + "/banner/Text");
        if (this.activity != null && this.activity.getCollageView() != null) {
            TextSticker lastSticker = new TextSticker(this.activity);
            // The sticker's bounds come from the collage view's layout params, not its measured
            // size, so they match the canvas size the activity assigned to that view.
            lastSticker.boundsWidth = this.activity.getCollageView().getLayoutParams().width;
            lastSticker.boundsHeight = this.activity.getCollageView().getLayoutParams().height;
            lastSticker.setCanvasSize(lastSticker.boundsWidth, lastSticker.boundsHeight);
            lastSticker.refreshLayout();
            lastSticker.refreshTiles();
            // Centres the text horizontally, then halves the centred top offset, so it sits higher
            // than the middle. The halving of the text size uses integer division. For
            // example, a 1000x800 layout with 200x100 text gives x = 500 - 100 = 400 and y = (400
            // - 50) / 2 = 175.
            lastSticker.translate((lastSticker.boundsWidth / 2) - (lastSticker.width / 2), ((lastSticker.boundsHeight / 2) - (lastSticker.height / 2)) / 2);
            // The initial width becomes the wrap limit for the sticker's later text.
            lastSticker.maxWidth = lastSticker.width;
            this.activity.getCollageView().addItem(lastSticker);
            this.activity.getCollageView().selectItem(lastSticker);
            this.activity.editText(lastSticker);
            // Locked after the editor opens; the doodle view is then hidden so drawing does not
            // cover the new text.
            lastSticker.lock();
            DoodleView doodleView = this.activity.getDoodleView();
            if (doodleView != null) {
                doodleView.setVisibility(View.GONE);
            }
        }
    }

    private void showStickerEditor() {
        StatsLogger.log(this.logPrefix + "417");
        // Logs the sticker event and asks the activity to open the sticker picker, passing 18
        // unchanged.
        this.activity.openStickers(18);
    }

    private void showCropEditor() {
        StatsLogger.log(this.logPrefix + "403");
        // Opens the activity's photo editor with the same arguments as openEditor's single-photo
        // path, but with the adjust flag false.
        this.activity.openPhotoEditor(0, 1, 0, false);
    }

    /**
     * Picks a photo while canAdd is true; otherwise it shows a limit toast in modes 0, 1 and 4
     * (maxPhotos) and in mode 9 (one photo). Mode 4 with layout turned off, and any other mode,
     * gets no message.
     */
    private void showAddPhoto() {
        StatsLogger.log(this.logPrefix + "416");
        if (this.canAdd) {
            this.activity.pickPhoto();
            if (AppConfig.mode != 5) {
            }
        } else if (AppConfig.mode != 4 || CollageSettings.getInstance().isLayoutEnabled()) {
            if (AppConfig.mode == 0 || AppConfig.mode == 1 || AppConfig.mode == 4) {
                ToastUtils.show(new WeakReference<Context>(this.activity), String.format(getString(R.string.no_more_than_x), new Object[]{Integer.valueOf(this.maxPhotos)}));
            } else if (AppConfig.mode == 9) {
                ToastUtils.show(new WeakReference<Context>(this.activity), String.format(getString(R.string.no_more_than_x), new Object[]{Integer.valueOf(1)}));
            }
        }
    }

    /**
     * Shows a bottom sheet of six tools sharing one listener. These taps call the tool methods
     * directly, so they skip onClick's busy check and do not close the other tools' fragments.
     */
    private void showMoreSheet() {
        final BottomSheetDialog sheet = new BottomSheetDialog(this.activity);
        View layout = View.inflate(this.activity, R.layout.bottom_sheet_more, null);
        View.OnClickListener onClick = new View.OnClickListener() {
            public void onClick(View v) {
                // When isActive() is false the tap is ignored and the sheet stays open; otherwise
                // the sheet is dismissed after the action.
                if (BottomMenuFragment.this.isActive()) {
                    switch (v.getId()) {
                        case R.id.btn_add:
                            BottomMenuFragment.this.showAddPhoto();
                            break;
                        case R.id.btn_draw:
                            BottomMenuFragment.this.showDrawEditor();
                            break;
                        case R.id.btn_edit:
                            BottomMenuFragment.this.openEditor(false);
                            break;
                        case R.id.btn_filter_adjust:
                            BottomMenuFragment.this.openEditor(true);
                            break;
                        case R.id.btn_sticker:
                            BottomMenuFragment.this.showStickerEditor();
                            break;
                        case R.id.btn_text:
                            BottomMenuFragment.this.showTextEditor();
                            break;
                    }
                    sheet.dismiss();
                }
            }
        };
        layout.findViewById(R.id.btn_edit).setOnClickListener(onClick);
        layout.findViewById(R.id.btn_filter_adjust).setOnClickListener(onClick);
        layout.findViewById(R.id.btn_sticker).setOnClickListener(onClick);
        layout.findViewById(R.id.btn_text).setOnClickListener(onClick);
        layout.findViewById(R.id.btn_draw).setOnClickListener(onClick);
        layout.findViewById(R.id.btn_add).setOnClickListener(onClick);
        sheet.setContentView(layout);
        sheet.show();
    }

    /**
     * Toggles the border popup, gated by the layout switch in mode 4. "40f" is logged on every
     * call and "41b" only when the popup opens; unlike the ratio and layout popups, it does not
     * remove the activity's popupTag first.
     */
    private void showBorderPopup() {
        StatsLogger.log(this.logPrefix + "40f");
        if (AppConfig.mode != 4 || CollageSettings.getInstance().isLayoutEnabled()) {
            View b = this.buttonContainer.findViewById(R.id.btn_border);
            if (this.activity.hasFragment("fishingxc")) {
                this.activity.removeFragment("fishingxc");
                deselect(b);
                return;
            }
            StatsLogger.log(this.logPrefix + "41b");
            BorderAdjustFragment borderFragment = new BorderAdjustFragment();
            this.activity.showFragment(R.id.fragment_popup, borderFragment, "fishingxc");
            if (b != null) {
                select(b);
            }
        }
    }

    /**
     * Toggles two fragments on their own presence: the bottom doodle panel and the top doodle bar.
     * If they are only toggled here they open and close together.
     */
    private void showDrawEditor() {
        StatsLogger.log(this.logPrefix + "409");
        View b = this.buttonContainer.findViewById(R.id.btn_draw);
        if (this.activity.hasFragment("fishingxe")) {
            this.activity.removeFragment("fishingxe");
            deselect(b);
        } else {
            // Before the doodle panel opens, the activity's current popup is removed and the
            // doodle view is set editable; closing the panel here does not reset that editable
            // flag.
            this.activity.removeFragment(this.activity.popupTag);
            DoodleFragment doodleFragment = new DoodleFragment();
            doodleFragment.setDoodleView(this.activity.getDoodleView());
            this.activity.showFragment(R.id.fragment_bottom, doodleFragment, "fishingxe");
            this.activity.getDoodleView().setCanEdit(true);
            if (b != null) {
                select(b);
            }
        }
        if (this.activity.hasFragment("fishingxf")) {
            this.activity.removeFragment("fishingxf");
            return;
        }
        DoodleTopFragment doodleTopFragment = new DoodleTopFragment();
        doodleTopFragment.setDoodleView(this.activity.getDoodleView());
        this.activity.showFragment(R.id.fragment_top, doodleTopFragment, "fishingxf");
    }

    private void showRatioPopup() {
        // Ratio is unavailable in mode 4 with ratio turned off and in modes 9 and 10; the tap is
        // still logged with the same code before returning.
        if ((AppConfig.mode == 4 && !CollageSettings.getInstance().isRatioEnabled()) || AppConfig.mode == 9 || AppConfig.mode == 10) {
            StatsLogger.log(this.logPrefix + "401");
            return;
        }
        StatsLogger.log(this.logPrefix + "401");
        View b = this.buttonContainer.findViewById(R.id.btn_ratio);
        if (this.activity.hasFragment("fishingxm")) {
            this.activity.removeFragment("fishingxm");
            deselect(b);
            return;
        }
        this.activity.removeFragment(this.activity.popupTag);
        ProportionFragment proportionFragment = new ProportionFragment();
        this.activity.showFragment(R.id.fragment_popup, proportionFragment, "fishingxm");
        // Not null-checked like other callers, which is fine because setButtonChecked ignores a
        // null view.
        select(b);
    }

    /**
     * Public, so the activity can open or toggle the layout popup; the event is logged before the
     * mode-4 layout gate.
     */
    public void showLayoutPopup() {
        StatsLogger.log(this.logPrefix + "425");
        View b = this.buttonContainer.findViewById(R.id.btn_layout);
        if (AppConfig.mode != 4 || CollageSettings.getInstance().isLayoutEnabled()) {
            if (this.activity.hasFragment("fishingxk")) {
                this.activity.removeFragment("fishingxk");
                deselect(b);
                return;
            }
            this.activity.removeFragment(this.activity.popupTag);
            LayoutThumbFragment layoutFragment = new LayoutThumbFragment();
            // If the preview image is showing, it is hidden, "q6feWYEy" is cleared, and the
            // fragment is told through setPreviewShown.
            if (this.previewImage != null && this.previewImage.getVisibility() == View.VISIBLE) {
                this.previewImage.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("q6feWYEy", false).apply();
                layoutFragment.setPreviewShown(true);
            }
            layoutFragment.setLabel(this.tempLayout);
            this.activity.showFragment(R.id.fragment_popup, layoutFragment, "fishingxk");
            select(b);
        }
    }

    /**
     * Toggles the background colour popup, gated by the background switch in mode 4; the fragment
     * gets the same setFlagsSimple(false, true) flags in every mode.
     */
    private void showBackgroundPopup() {
        StatsLogger.log(this.logPrefix + "427");
        if (4 != AppConfig.mode || CollageSettings.getInstance().isBackgroundEnabled()) {
            View b = this.buttonContainer.findViewById(R.id.btn_background);
            if (this.activity.hasFragment("fishingx8")) {
                this.activity.removeFragment("fishingx8");
                deselect(b);
                return;
            }
            BgColorFragment colorFragment = new BgColorFragment();
            if (!(AppConfig.mode == 1 || AppConfig.mode == 4)) {
            }
            colorFragment.setFlagsSimple(false, true);
            this.activity.showFragment(R.id.fragment_popup, colorFragment, "fishingx8");
            select(b);
        }
    }

    /**
     * Starts a pulse on the activity's target view: it shrinks to 0.8 about its centre over 200
     * ms, then onAnimationEnd grows it back. The pivot uses integer halves, so a 601 px wide view
     * pivots at 300.
     */
    private void animateTarget() {
        this.targetView = this.activity.getTargetView();
        if (this.targetView != null) {
            this.animationStep = 1;
            Animation animation1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, this.targetView.getWidth() / 2, this.targetView.getHeight() / 2);
            animation1.setDuration(200);
            this.targetView.startAnimation(animation1);
            animation1.setAnimationListener(this);
        }
    }

    /**
     * Toggles the blur popup. On opening, it refreshes the collage if the colour popup is showing,
     * pulses the target and switches the background to type 2 before the fragment appears; closing
     * here does not restore the previous background.
     */
    private void showBlurPopup() {
        StatsLogger.log(this.logPrefix + "41e");
        View view = this.buttonContainer.findViewById(R.id.btn_blur);
        if (this.activity.hasFragment("fishingxb")) {
            this.activity.removeFragment("fishingxb");
            deselect(view);
            return;
        }
        if (BgColorFragment.isShowing()) {
            this.activity.refreshCollage(false, 0, false, null);
        }
        BlurFragment blurFragment = new BlurFragment();
        // The "DcHPNQyb" flag is cleared on the first user-started blur only; calls from
        // refreshOnResume leave it unchanged.
        if (!(AppConfig.pendingBlur)) {
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("DcHPNQyb", true)) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("DcHPNQyb", false).apply();
            }
        }
        animateTarget();
        CollageSettings.getInstance().setColorBackground(false);
        CollageSettings.getInstance().setBackgroundType(2);
        this.activity.applyBackground(CollageSettings.getInstance().getCurrentBackground(), true);
        this.activity.showFragment(R.id.fragment_popup, blurFragment, "fishingxb");
        if (view != null) {
            select(view);
        }
    }

    /**
     * openAdjust is false for the filter button and true for the adjust button. Both select the edit
     * button. In mode 8, a second click closes the open editor.
     */
    private void openEditor(boolean openAdjust) {
        View b = this.buttonContainer.findViewById(R.id.btn_edit);
        if (AppConfig.mode == 8 && this.activity.hasFragment(FilterProcessFragment.TAG)) {
            this.activity.removeFragment(FilterProcessFragment.TAG);
            deselect(b);
            return;
        }
        if (this.isMultiMode) {
            StatsLogger.log(this.logPrefix + "411");
        } else {
            StatsLogger.log(this.logPrefix + "403");
        }
        // Mode 5, or mode 0 with one photo: in multi mode the filter fragment opens for the first
        // photo (null when there are none); otherwise the activity's full photo editor opens.
        if (AppConfig.mode == 5 || (AppConfig.mode == 0 && this.isSinglePhoto)) {
            select(b);
            if (this.isMultiMode) {
                PhotoItem photo = null;
                PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
                if (photos != null && photos.length > 0) {
                    photo = photos[0];
                }
                openEditFragment(photo, openAdjust);
                return;
            }
            this.activity.openPhotoEditor(0, 1, 0, openAdjust);
        } else if (AppConfig.mode == 4 && CollageSettings.getInstance().isItemDisabled(0)) {
            deselect(b);
        } else {
            PhotoItem[] photos = CollageSettings.getInstance().getPhotos();
            // Every remaining path needs at least one photo; a null or empty array shows the
            // next_tip toast and leaves the button unchecked.
            if (photos == null || photos.length <= 0) {
                deselect(b);
                ToastUtils.show(new WeakReference<Context>(this.activity), getString(R.string.next_tip));
            } else {
                select(b);
                // With one photo outside mode 8, multi mode opens the filter fragment and single
                // mode opens the photo editor. With several photos, or in mode 8, the fragment
                // opens for the first photo unless the feature is restricted, when an edit tip
                // appears instead.
                if (this.isSinglePhoto && AppConfig.mode != 8) {
                    if (this.isMultiMode) {
                        openEditFragment(photos[0], openAdjust);
                    } else {
                        this.activity.openPhotoEditor(0, 1, 0, openAdjust);
                    }
                } else if (!FeatureManager.getInstance().isRestricted()) {
                    if (this.activity != null) {
                        openEditFragment(photos[0], openAdjust);
                    }
                } else if (this.activity != null) {
                    EditTipFragment tipFragment = new EditTipFragment();
                    tipFragment.setFilterTip(true);
                    this.activity.showFragment(R.id.fragment_bottom, tipFragment, "fishingxi");
                }
            }
        }
    }

    /**
     * Packs the shared FilterState into arguments for a new FilterProcessFragment: filter set and
     * info always, the four adjust values only when params exist, a mode-8 flag, and the photo's
     * title, or its key when the title is null. A null photo adds no name.
     */
    private void openEditFragment(PhotoItem photo, boolean openAdjust) {
        Bundle args = new Bundle();
        args.putParcelable("4axrWBI6cp", FilterState.getInstance().getFilterSet());
        args.putParcelable("gtiM92kppp", FilterState.getInstance().getFilterInfo());
        FilterOptionsHolder.AdjustParams params = FilterState.getInstance().getParams();
        if (params != null) {
            args.putInt("1BisDpsxHi", params.contrast);
            args.putInt("ezavIJeqwc", params.hue);
            args.putInt("lrL93ZpDiI", params.brightness);
            args.putInt("BD3o27EZ8z", params.saturation);
        }
        args.putBoolean("pxkTGGLCh1", AppConfig.mode == 8);
        if (photo != null) {
            String name = photo.getTitle();
            if (name == null) {
                name = photo.key;
            }
            args.putString("hWHoz9Kbfn", name);
        }
        args.putBoolean("MgziF1FTNy", openAdjust);
        FilterProcessFragment processFragment = new FilterProcessFragment();
        processFragment.setArguments(args);
        // In mode 8 the editor opens in the popup container; in other modes it replaces the bottom
        // panel.
        if (AppConfig.mode == 8) {
            this.activity.showFragment(R.id.fragment_popup, processFragment, FilterProcessFragment.TAG);
        } else {
            this.activity.showFragment(R.id.fragment_bottom, processFragment, FilterProcessFragment.TAG);
        }
    }

    /**
     * Works only in mode 8. It toggles the text-size popup, but opens it only when the selected
     * collage item is a TextSticker with text; otherwise it shows the movie_add_text message.
     */
    private void showSizePopup() {
        View b = this.buttonContainer.findViewById(R.id.btn_size);
        if (AppConfig.mode != 8) {
            return;
        }
        if (this.activity.hasFragment("fishingx6")) {
            this.activity.removeFragment("fishingx6");
            deselect(b);
        } else if (!(this.activity.getCollageView().getSelectedItem() instanceof TextSticker)
                || ((TextSticker) this.activity.getCollageView().getSelectedItem()).isTextEmpty()) {
            ToastUtils.showMessage(this.activity, R.string.movie_add_text);
        } else {
            TextSizeFragment sizeFragment = new TextSizeFragment();
            this.activity.showFragment(R.id.fragment_popup, sizeFragment, "fishingx6");
            if (b != null) {
                select(b);
            }
        }
    }

    private void showInstaFitPopup() {
        // Shown on every tap with no toggle; onClick removes it when any other button is tapped.
        this.activity.showFragment(R.id.fragment_bottom, new InstaFitFragment(), InstaFitFragment.TAG);
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Step 1 ends the shrink: the step moves to 2 and a 500 ms grow from 0.8 back to 1.0
        // starts with this same listener, so its end lands in the default case and the pulse
        // stops.
        switch (this.animationStep) {
            case 1:
                this.animationStep++;
                animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, this.targetView.getWidth() / 2, this.targetView.getHeight() / 2);
                animation.setDuration(500);
                this.targetView.startAnimation(animation);
                animation.setAnimationListener(this);
                return;
            default:
                return;
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
