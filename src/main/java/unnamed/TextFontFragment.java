/*
 * Shows a horizontal list of font preview images and applies the tapped font to the selected
 * TextSticker. The list combines the names held by TypefaceCache, placed first, with a fixed set
 * of built-in names. Typefaces are looked up in a map keyed by list position. currentFontIndex is
 * shared between the click handler, which sets it, and the adapter's getView, which tints that row
 * with the highlight color. If setting the typeface runs out of memory, flags are set on the
 * sticker and the fragment may remove itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendaro.base.common.DeviceInfo;
import com.fendaro.base.common.ViewHolder;
import com.fendaro.base.hlistview.AdapterView;
import com.fendaro.base.hlistview.HListView;
import com.fendaro.collage.R;
import com.fendaro.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TextFontFragment extends Fragment {

	/**
	 * List position of the highlighted font, also used as the key into typefaces.
	 */
	private int currentFontIndex = 0;
	private HListView mFontList;
	private CollageActivity clgActivity;
	private HashMap<Integer, Typeface> typefaces;
	/**
	 * Built-in names, always placed after the names supplied by TypefaceCache.
	 */
	private String[] fontNames = { "f1", "f2", "f3", "f4", "f5", "f6", "f7",
			"f8", "f9", "f10", "f11", "f12", "f13", "f14", "f15", "f16", "f17" };
	private ArrayList<String> fontFileNames = new ArrayList<String>();
	private ArrayList<String> fontDisplayNames = new ArrayList<String>();

	@Override
	public void onAttach(Activity activity) {
		clgActivity = (CollageActivity) activity;
		typefaces = TypefaceCache.getInstance(
				activity).getTypefaces();
		// Needs clgActivity set first, since it asks TypefaceCache for names using the activity.
		loadFontNames();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View textFontView = inflater.inflate(R.layout.fragment_text_font, null);
		mFontList = (HListView) textFontView.findViewById(R.id.edit_font_list);
		mFontList.setAdapter(new FontAdapter());
		// getView reads currentFontIndex to decide which item to highlight.
		updateSelectedFont();
		mFontList.setSelector(R.drawable.transparent);
		mFontList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						if (clgActivity.getStickerView() == null) {
							return;
						}
						CollageItem selectedDrawItem = clgActivity.getStickerView()
								.getSelectedItem();

						if (selectedDrawItem != null
								&& selectedDrawItem instanceof TextSticker) {

							// Manage center postion of item when scrolling item click
							if (mFontList != null) {
								// When the tapped item sits at or next to a visible edge, the
								// neighbouring position is scrolled to. This happens only if that
								// neighbour exists.
								if ((mFontList.getLastVisiblePosition() == position
										|| mFontList.getLastVisiblePosition() == position + 1)
										&& mFontList.getCount() > position + 1) {
									mFontList.smoothScrollToPosition(position + 1);
								} else if ((mFontList.getFirstVisiblePosition() == position
										|| mFontList.getFirstVisiblePosition() == position - 1)
										&& position - 1 >= 0) {
									mFontList.smoothScrollToPosition(position - 1);
								}
							}
							// Manage center postion of item

							typefaces = TypefaceCache
									.getInstance(clgActivity)
									.getTypefaces();
							TextSticker sticker = (TextSticker) selectedDrawItem;
							// Set before the null check, so the highlight moves even when no
							// typeface exists for this position.
							currentFontIndex = position;

							if (typefaces.get(position) != null && sticker != null) {
								try 
								{
									sticker.setTypeface(typefaces.get(position));
								} catch (OutOfMemoryError e) 
								{
									// On OutOfMemoryError the sticker is flagged, and unless it is
									// locked this fragment removes itself; the return skips the
									// redraw and the list refresh.
									sticker.fallback = true;
									sticker.fixedPosition = true;
									sticker.lowMemory = true;
									sticker.recovering = true;
									if (!sticker.isLocked()) 
									{
										// commitAllowingStateLoss lets the removal go through even
										// if the activity has already saved its state.
										getFragmentManager().beginTransaction().remove(TextFontFragment.this).commitAllowingStateLoss();
									}
									return;
								}
							}
							clgActivity.getStickerView().invalidate();
							// Rebinding the rows retints them so only the new currentFontIndex is
							// highlighted.
							refreshFontList();
						}
					}
				});

		return textFontView;
	}

	private void refreshFontList() {
		((FontAdapter) mFontList.getAdapter()).notifyDataSetChanged();
	}

	private class FontAdapter extends BaseAdapter {

		private int highlightColor;

		public FontAdapter() {
			highlightColor = clgActivity.getResources().getColor(
					com.fendaro.lib.R.color.blue);
			typefaces = TypefaceCache
					.getInstance(clgActivity)
					.getTypefaces();

			loadFontNames();
			if (fontDisplayNames.size() < typefaces.size()) // More typefaces than listed names: reload the cache
			{
				// After reloading, the sticker's typeface index for Typeface.DEFAULT is saved to
				// the package-named preferences.
				TypefaceCache.getInstance(clgActivity)
						.reload(clgActivity);

				typefaces = TypefaceCache
						.getInstance(clgActivity)
						.getTypefaces();

				if (clgActivity.getStickerView() != null) {
					CollageItem selItem = clgActivity.getStickerView()
							.getSelectedItem();
					if (selItem != null && selItem instanceof TextSticker) {
						TextSticker sticker = (TextSticker) selItem;
						SharedPreferences prefs = clgActivity
								.getSharedPreferences(clgActivity
										.getPackageName(), Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putInt("vO2tpzT0",
								sticker.getTypefaceIndex(Typeface.DEFAULT));
						edit.apply();
					}
				}
			}
		}

		@Override
		public int getCount() {
			// The count comes from the display names, and getView indexes fontImageResIds by the
			// same position, so that array needs at least as many entries.
			return fontDisplayNames.size();
		}

		@Override
		public Object getItem(int position) {
			return fontDisplayNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(clgActivity);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.free_ch_font_text, null);
			}
			ImageView fontText = (ImageView) ViewHolder.get(convertView, R.id.font_text);
			fontText.setImageResource(TypefaceCache.fontImageResIds[position]);

			Drawable fontTextBG = fontText.getDrawable();
			// Opaque white by default. The selected font is tinted with the highlight
			// color instead.
			int tintColor = Color.WHITE;
			if (position == currentFontIndex) {
				tintColor = highlightColor;
			}
			// The tint is reapplied on every bind because recycled rows keep their last tint,
			// which would leave a stale highlight.
			DeviceInfo.tintDrawable(fontTextBG, tintColor);
			return convertView;

		}
	}

	private void updateSelectedFont() {
		if (clgActivity.getStickerView() == null) {
			// Without a sticker view, the first font is highlighted.
			currentFontIndex = 0;
			return;
		}
		CollageItem selItem = clgActivity.getStickerView().getSelectedItem();
		if (selItem != null && selItem instanceof TextSticker && typefaces != null) {
			currentFontIndex = ((TextSticker) selItem).getFontIndex();
		} else {
			currentFontIndex = 0;
		}

	}

	private void loadFontNames() {
		// Clearing first lets repeated calls rebuild the lists without duplicates.
		fontFileNames.clear();
		fontDisplayNames.clear();
		for (int i = 0; i < fontNames.length; i++) {
			fontFileNames.add(fontNames[i]);
			fontDisplayNames.add(fontNames[i]);
		}

		ArrayList<String> cachedFileNames = TypefaceCache.getInstance(
				clgActivity).getFontNames();
		ArrayList<String> cachedDisplayNames = TypefaceCache.getInstance(
				clgActivity).getDisplayNames();
		// add(0, name) prepends, so cached names end up reversed ahead of the built-ins; e.g.
		// cache [a, b] gives [b, a, f1, …, f17].
		for (String name : cachedFileNames) {
			fontFileNames.add(0, name);
		}
		for (String name : cachedDisplayNames) {
			fontDisplayNames.add(0, name);
		}
	}
}
