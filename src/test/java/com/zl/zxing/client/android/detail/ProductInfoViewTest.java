/*
 * Builds a ProductInfoView inside a Robolectric activity and drives it through its setters and
 * clicks, checking the results by walking the view tree. The static helpers collect, find and
 * texts share one depth-first search over ViewGroup children, so matches come back in child order.
 * The single test runs as one sequence on the same view: text setters, the description toggle,
 * tagged buttons, the image preview with its thumbnails, and then the grid that replaces the
 * loading layer.
 */
package com.zl.zxing.client.android.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.PackedBitmapLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoViewTest {

	/**
	 * Visits the parent before its children and tests the root too, so calling it on a TextView
	 * with TextView.class yields that view itself.
	 */
	static void collect(View view, Class type, List found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/**
	 * Returns the first match in depth-first order; with no match, found.get(0) throws
	 * IndexOutOfBoundsException, which fails the test.
	 */
	static <T> T find(View root, Class<T> type) {
		List found = new ArrayList();
		collect(root, type, found);
		return (T) found.get(0);
	}

	/**
	 * Each text is followed by '|', so an expected "value|" has to sit at the end of one
	 * TextView's text rather than run on into the next one.
	 */
	static String texts(View root) {
		List found = new ArrayList();
		collect(root, TextView.class, found);
		StringBuilder sb = new StringBuilder();
		for (Object t : found) {
			sb.append(((TextView) t).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * A solid 30x20 bitmap; the different colours only make the three images distinct.
	 */
	static Bitmap bitmap(int color) {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void theDetailViewShowsItsValuesAndHandsOnClicks() {
		// Robolectric 4.18.1 cannot build a WallpaperManager on SDK 35 (its shadow names an SDK 36
		// class), so the context answers the wallpaper height that the description toggle reads.
		Context activity = new ContextWrapper(Robolectric.buildActivity(Activity.class).setup().get()) {
			@Override
			public int getWallpaperDesiredMinimumHeight() {
				return 1920;
			}
		};
		ProductInfoView view = new ProductInfoView(activity);
		// built whole: the last steps of the constructor ran
		assertNotNull(view.largePreview.getOnItemClickListener());
		assertNotNull(view.imageStrip.getOnItemClickListener());

		view.setTitle("Scanner");
		view.setName("Apple");
		view.setCodeText("6901234");
		view.setTypeText("A1");
		view.setSizeText(2000);
		view.setDescription("A long description");
		String shown = texts(view);
		// The size 2000 is expected as "1.95M", which fits 2000 / 1024 = 1.953..., and a size of 0
		// is expected as "0K".
		for (String s : new String[] {"Scanner|", "Apple|", "6901234|", "A1|", "1.95M|", "A long description|"}) {
			assertTrue(shown, shown.contains(s));
		}
		view.setSizeText(0);
		assertTrue(texts(view).contains("0K|"));

		// the description switches between five lines and all, with its icon
		assertEquals(5, view.descriptionView.getMaxLines());
		// Tapping the description itself toggles it, not only the button; assertSame needs
		// PackedBitmapLoader to hand back the same Drawable instance for a given index.
		view.descriptionView.performClick();
		assertTrue(view.descriptionView.getMaxLines() > 5);
		assertSame(PackedBitmapLoader.getDrawable(activity, 13), view.toggleButton.getDrawable());
		view.toggleButton.performClick();
		assertEquals(5, view.descriptionView.getMaxLines());
		assertSame(PackedBitmapLoader.getDrawable(activity, 1), view.toggleButton.getDrawable());

		// the buttons reach the click listener by their tags (before thumbnails, tagged too)
		List tags = new ArrayList();
		view.setClickListener(v -> tags.add(v.getTag()));
		// findViewWithTag compares tags with equals, so the boxed Integers 1 to 4 match the
		// buttons' tags, and each click hands the listener the clicked view.
		for (int tag = 1; tag <= 4; tag++) {
			view.findViewWithTag(tag).performClick();
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), tags);

		// images: all in the preview, at most two thumbnails
		view.showImages(new ArrayList(Arrays.asList(bitmap(0xffff0000), bitmap(0xff00ff00), bitmap(0xff0000ff))));
		assertEquals(3, view.largePreview.getAdapter().getCount());
		ThumbStrip thumbs = find(view, ThumbStrip.class);
		assertEquals(2, thumbs.getChildCount());
		thumbs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, view.largePreview.getVisibility());
		assertEquals(1, view.largePreview.getSelectedItemPosition());
		// An item click inside the preview hides it, and an item click on imageStrip shows it
		// again; hideLargePreview returns true here because the preview was visible.
		view.largePreview.performItemClick(null, 1, 1);
		assertEquals(View.GONE, view.largePreview.getVisibility());
		view.imageStrip.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, view.largePreview.getVisibility());
		assertTrue(view.hideLargePreview());
		assertEquals(View.GONE, view.largePreview.getVisibility());
		// One placeholder replaces the three images in the preview adapter.
		view.showPlaceholders(1);
		assertEquals(1, view.largePreview.getAdapter().getCount());

		// the grid replaces the loading layer, and its taps reach the item listener
		ExpandedGridView grid = find(view, ExpandedGridView.class);
		assertEquals(View.GONE, grid.getVisibility());
		// Only description, thumbUrl and width are set, so the grid must cope with the other
		// fields left at their defaults.
		ServerRecord record = new ServerRecord();
		record.description = "Pear";
		record.thumbUrl = "a pear";
		record.width = "w";
		view.showGridItems(new ArrayList(Arrays.asList(record)));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The loading layer is reached as the parent of the first ProgressBar in the tree, so that
		// ProgressBar must sit inside the layer that the grid replaces.
		assertEquals(View.GONE, ((View) find(view, android.widget.ProgressBar.class).getParent()).getVisibility());
		List clicked = new ArrayList();
		view.setItemClickListener((parent, v, position, id) -> clicked.add(position));
		grid.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(0), clicked);
	}
}
