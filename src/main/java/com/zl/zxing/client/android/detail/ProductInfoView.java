/*
 * Builds a product detail screen in code: a header with icon and title, a scrolling body with a
 * name, code, type and size table, a collapsible description, a thumbnail strip and a
 * related-items grid with a loading layer, a bottom bar of tagged buttons, and a full-screen
 * DotGallery overlay stacked on top. Image lists go to the overlay in full and to the thumbnail
 * strip cut to the first two, so both share the same positions. Button clicks and grid item clicks
 * are only forwarded to listeners set from outside. Selecting a thumbnail opens the overlay at
 * that index; tapping the overlay or calling hideLargePreview closes it.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zxing.client.android.ImageItemAdapter;
import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.PackedBitmapLoader;
import com.zl.zxing.client.android.resources.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own click listener for the four tagged buttons, item listener for the related
 * grid and ItemSelectListener for the thumbnail strip, and it passes button and grid events on to
 * the outside listeners.
 */
public class ProductInfoView extends RelativeLayout implements OnClickListener, AdapterView.OnItemClickListener, ItemSelectListener {
	protected Context context;
	/**
	 * Package-private so GalleryItemClickListener and PreviewItemClickListener can switch its
	 * visibility and selection directly.
	 */
	DotGallery largePreview;
	DotGallery imageStrip;
	/**
	 * Holds at most the first two images; its positions match largePreview's because both are fed
	 * from the same list.
	 */
	private ThumbStrip thumbnailGallery;
	private ExpandedGridView gridView;
	/**
	 * Receives every tagged button click through onClick; while it is null, those clicks are
	 * dropped.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Shares one FrameLayout with gridView; showGrid, showGridItems and showLoading keep exactly
	 * one of the two visible.
	 */
	private FrameLayout loadingView;

	private ImageView arrowView;
	private TextView captionView;
	private ImageItemAdapter adapter;
	private LinearLayout rootLayout;// 主布局
	private ImageView iconView;// 应用图标
	private TextView codeLabel;// 条形码编号
	private TextView sizeLabel;// 尺寸
	private TextView typeLabel;// 型号
	private TextView nameLabel;// 产品名称

	private TextView titleView;// 应用标题
	/**
	 * True while the description is capped at five lines, so it marks that the next tap will
	 * expand; ToggleDescriptionListener flips it.
	 */
	boolean expanded = true;
	TextView descriptionView;
	ImageView toggleButton;
	/**
	 * One listener instance is attached to both the arrow image and the description text, so
	 * tapping either one toggles the same state.
	 */
	private android.view.View.OnClickListener toggleListener = new ToggleDescriptionListener(this);

	/**
	 * 大小转换方法
	 */
	private String formatSize(float sizeInK) {
		// Above 1024 K the value is shown in megabytes cut, not rounded, to two decimals: 2000 K
		// gives 2000/1024 = 1.953125, times 100 = 195.3, truncated to 195, so "1.95M". At 1024 K
		// or below it rounds up to whole K: 1024 gives "1024K" and 0.3 gives "1K".
		if (sizeInK > 1024)
			return (int) ((sizeInK / 1024) * 100) / 100.0f + "M";
		else
			return (int) Math.ceil(sizeInK) + "K";
	}

	/**
	 * 构造函数，初始化组件
	 * @param context
	 */
	public ProductInfoView(Context context) {
		super(context);
		this.context = context;

		// Any exception during building is caught and discarded at the end, so every field
		// assigned after the failing step stays null.
		try {

			// 主布局
			rootLayout = new LinearLayout(context);
			rootLayout.setId(0);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setBackgroundColor(Color.WHITE);

			// rootLayout is added before largePreview, so the overlay added at the end is drawn
			// above it in this RelativeLayout.
			addView(rootLayout, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
			// lands in the outer catch.
			int headerColor = Color.parseColor(StringConstants.headerColor);
			LinearLayout headerLayout = new LinearLayout(context);
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);
			// A gradient built from three identical colours renders as a flat fill; the bottom bar
			// uses the same approach.
			headerLayout.setBackgroundDrawable(new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] { headerColor,
							headerColor, headerColor }));// 头布局背景颜色
			rootLayout.addView(headerLayout, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			LinearLayout borderLayout = new LinearLayout(context);
			// A height of 1 is in raw pixels rather than dip, so this line and the dividers built
			// the same way below stay one pixel thick at every density.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			llp.gravity = Gravity.CENTER_VERTICAL;
			borderLayout.setBackgroundColor(-4604739);// 线边框颜色
			rootLayout.addView(borderLayout, llp);

			iconView = new ImageView(context);// 应用的图标
			iconView.setImageResource(android.R.drawable.sym_def_app_icon);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(AppUtils.dipToPx(context, 5), AppUtils.dipToPx(context, 5), AppUtils.dipToPx(context, 3), AppUtils.dipToPx(context, 5));
			headerLayout.addView(iconView, lp);

			titleView = new TextView(context);//应用标题
			titleView.setText("");
			titleView.setTextSize(18.0f);// 设定字体大小
			titleView.setTextColor(Color.BLACK);
			titleView.setPadding(15, 5, 5, 5);// 设定内边距

			headerLayout.addView(titleView);

			ScrollView scrollView = new ScrollView(context);
			// Weight 1 gives the scroll area all the height left between the header and the bottom
			// bar, which keeps the button bar pinned at the bottom.
			rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			LinearLayout headElement = new LinearLayout(context);
			headElement.setOrientation(LinearLayout.VERTICAL);

			headElement.setPadding(AppUtils.dipToPx(context, 8),
					AppUtils.dipToPx(context, 10), AppUtils.dipToPx(context, 8),
					AppUtils.dipToPx(context, 6));
			scrollView.addView(headElement, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout productModeHeader = new LinearLayout(context);// 该布局包含 产品 名称 类型 条码的基本的信息
			headElement.addView(productModeHeader,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout layout_baseInfo = new LinearLayout(context);
			layout_baseInfo.setOrientation(LinearLayout.VERTICAL);
			productModeHeader.addView(layout_baseInfo,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

			TableLayout table = new TableLayout(context);// 该表格 包含了 产品 名称, 条码, 类型 尺寸 的基本信息

			// The empty row serves only as spacing above the table; name and code share the second
			// row, and type and size share the third.
			TableRow trHeader = new TableRow(context);// 空行

			TableRow trName = new TableRow(context);// 名称与条码

			TableRow trType = new TableRow(context);// 型号与尺寸

			table.addView(trHeader);
			table.addView(trName);
			table.addView(trType);

			layout_baseInfo.addView(table);// 添加已填充的表格布局

	
			// 产品名称控件
			nameLabel = new TextView(context);
			// The four labels start with only their prefix and a colon; each setter later replaces
			// the whole text with the prefix, the colon, a space and the value.
			nameLabel.setText(StringConstants.labelName + "：");
			nameLabel.setTextSize(15.0f);
			nameLabel.setPadding(AppUtils.dipToPx(context, 10), 0, 0, 0);
			nameLabel.setTextColor(-9144456);
			nameLabel.setSingleLine();
			nameLabel.setEllipsize(TextUtils.TruncateAt.END);// 产品名称
			trName.addView(nameLabel);

			// 条码编号控件
			codeLabel = new TextView(context);
			codeLabel.setText(StringConstants.labelCode + "：");
			codeLabel.setTextSize(15.0f);
			codeLabel.setPadding(AppUtils.dipToPx(context, 10), 0, 0, 0);
			codeLabel.setTextColor(-9144456);
			codeLabel.setSingleLine();
			codeLabel.setEllipsize(TextUtils.TruncateAt.END);
			trName.addView(codeLabel);

			// 产品的型号的控件
			typeLabel = new TextView(context);
			typeLabel.setText(StringConstants.labelType + "：");
			typeLabel.setTextSize(15.0f);
			typeLabel.setPadding(AppUtils.dipToPx(context, 10), 0, 0, 0);
			typeLabel.setTextColor(-9144456);
			typeLabel.setSingleLine();
			typeLabel.setEllipsize(TextUtils.TruncateAt.END);

			trType.addView(typeLabel);

			// 产品的大小控件
			sizeLabel = new TextView(context);
			sizeLabel.setText(StringConstants.labelSize + "：");
			sizeLabel.setTextSize(15.0f);
			sizeLabel.setPadding(AppUtils.dipToPx(context, 10), 0, 0, 0);
			sizeLabel.setTextColor(-9144456);
			sizeLabel.setSingleLine();
			sizeLabel.setEllipsize(TextUtils.TruncateAt.END);
			trType.addView(sizeLabel);

			// 产品简介布局
			LinearLayout productSummaryContainer = new LinearLayout(context);
			productSummaryContainer.setOrientation(LinearLayout.VERTICAL);
			headElement.addView(productSummaryContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// 产品简介的标头布局
			LinearLayout productSummaryHeader = new LinearLayout(context);
			LinearLayout.LayoutParams productSummaryHeaderLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			productSummaryHeaderLp.topMargin=productSummaryHeaderLp.bottomMargin = AppUtils.dipToPx(context, 2);
			productSummaryContainer.addView(productSummaryHeader, productSummaryHeaderLp);

			// 产品简介标题
			TextView productSummaryHeaderLabel = new TextView(context);
			productSummaryHeaderLabel.setText(StringConstants.labelSummary+ " ");
			productSummaryHeaderLabel.setTextColor(-9144456);
			productSummaryHeaderLabel.setPadding(AppUtils.dipToPx(context, 10), 0, 0, 0);
			productSummaryHeader.addView(productSummaryHeaderLabel);

			LinearLayout productSummaryHeaderBorderLayout = new LinearLayout(context);
			LinearLayout.LayoutParams productSummaryHeaderBorderLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
			productSummaryHeaderBorderLayoutLp.gravity = Gravity.CENTER_VERTICAL;
			productSummaryHeaderBorderLayoutLp.leftMargin = productSummaryHeaderBorderLayoutLp.rightMargin = AppUtils.dipToPx(context, 8);
			productSummaryHeaderBorderLayout.setBackgroundColor(-4604739);
			productSummaryHeader.addView(productSummaryHeaderBorderLayout,productSummaryHeaderBorderLayoutLp);

			// 产品描述，产品的说明
			descriptionView = new TextView(context);
			// The cap of five must match the value ToggleDescriptionListener restores when
			// collapsing, or the text will show a different height after the first toggle back.
			descriptionView.setMaxLines(5);// 收起时的最大行数
			descriptionView.setText("");
			descriptionView.setTextSize(16.0f);// 内容文字的大小
			descriptionView.setTextColor(Color.BLACK);

			descriptionView.setPadding(AppUtils.dipToPx(context, 10), 0,
					AppUtils.dipToPx(context, 5), AppUtils.dipToPx(context, 5));
			descriptionView.setLineSpacing(AppUtils.dipToPx(context, 5), 1);
			productSummaryContainer.addView(descriptionView);

			toggleButton = new ImageView(context);//产品简介收起展开按钮
			// Drawable 1 is the image ToggleDescriptionListener restores for the collapsed state;
			// it shows 13 while expanded.
			toggleButton.setImageDrawable(PackedBitmapLoader.getDrawable(context, 1));
			LinearLayout.LayoutParams lp2;
			lp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			 lp2.rightMargin = AppUtils.dipToPx(context, 10);
			lp2.gravity = Gravity.RIGHT;
			productSummaryContainer.addView(toggleButton, lp2);
			toggleButton.setOnClickListener(toggleListener);
			descriptionView.setOnClickListener(toggleListener);
			// 产品的小图预览
			LinearLayout layout_image_s = new LinearLayout(context);
			LinearLayout.LayoutParams lp_image_s = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			 headElement.addView(layout_image_s, lp_image_s);
			imageStrip = new DotGallery(context);
			imageStrip.setBackgroundColor(Color.rgb(236, 236, 236));
			imageStrip.setUnselectedAlpha(1.1f);
			imageStrip.setPadding(0, 20, 0, 40);
			imageStrip.setSpacing(10);
			imageStrip.setFadingEdgeLength(0);
			Bitmap mDefaultContentBitmap = PackedBitmapLoader.getBitmap(
					context, 11);// 产品详情下面小圆圈选中
			Bitmap mAbsentContentBitmap = PackedBitmapLoader.getBitmap(context,
					12);//产品详情下面小圆圈未选中
			// Setting the density makes these bitmaps scale as 240-dpi artwork when drawn; the
			// same two objects are also handed to largePreview, so the change applies there too.
			mDefaultContentBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			mAbsentContentBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
			imageStrip.setDotBitmaps(mDefaultContentBitmap,
					mAbsentContentBitmap);

			thumbnailGallery = new ThumbStrip(this.context);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.topMargin = AppUtils.dipToPx(this.context, 4);
			layout_image_s.addView(thumbnailGallery, lp1);
			// Selecting a thumbnail calls onItemSelected, which opens the overlay at the same
			// index.
			thumbnailGallery.setItemListener(this);

			LinearLayout relatedDivider = new LinearLayout(context);
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			llp2.gravity = Gravity.CENTER_VERTICAL;
			llp2.topMargin = AppUtils.dipToPx(context, 10);
			relatedDivider.setBackgroundColor(-4604739);
			headElement.addView(relatedDivider, llp2);

			LinearLayout relatedLayout = new LinearLayout(context);

			 relatedLayout.setOrientation(LinearLayout.VERTICAL);

			 headElement.addView(relatedLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			FrameLayout grid_row = new FrameLayout(context);
			LinearLayout.LayoutParams grid_row_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Chained assignment gives the header row equal top and bottom margins.
			grid_row_lp.topMargin = grid_row_lp.bottomMargin = AppUtils.dipToPx(
					context, 2);
			relatedLayout.addView(grid_row, grid_row_lp);

			TextView grid_label = new TextView(context);
			grid_label.setText(StringConstants.labelRelated + "：");
			grid_label.setTextColor(Color.BLACK);
			grid_label.setTextSize(16.0f);
			FrameLayout.LayoutParams eflp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			eflp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			grid_row.addView(grid_label, eflp);

			ImageView btnViewMore = new ImageView(context);
			StateListDrawable state = new StateListDrawable();
			// StateListDrawable uses the first state that matches. The pressed state must come before
			// enabled, or the pressed image never shows. The other
			// buttons below follow the same order.
			state.addState(new int[] { android.R.attr.state_pressed },
					PackedBitmapLoader.getDrawable(context, 7));
			state.addState(new int[] { android.R.attr.state_enabled },
					PackedBitmapLoader.getDrawable(context, 6));

			btnViewMore.setBackgroundDrawable(state);

			FrameLayout.LayoutParams llp1 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			llp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			llp1.rightMargin = AppUtils.dipToPx(context, 8);

			// onClick forwards the tapped view unchanged, so the tags 1 to 4 on these views are
			// the only means the outside listener has to tell them apart.
			btnViewMore.setTag(4);
			btnViewMore.setOnClickListener(this);

			grid_row.addView(btnViewMore, llp1);
			LinearLayout borderLayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			llp3.gravity = Gravity.CENTER_VERTICAL;
			borderLayout1.setBackgroundColor(-4604739);
			relatedLayout.addView(borderLayout1, llp3);
			// 加载层
			FrameLayout fContent = new FrameLayout(context);
			relatedLayout.addView(fContent, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			gridView = new ExpandedGridView(context);

			FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			flayout.gravity = Gravity.CENTER_VERTICAL;
			// Two columns; the horizontal spacing of -1 pulls the columns one pixel together.
			gridView.setNumColumns(2);
			gridView.setVerticalSpacing(0);
			gridView.setHorizontalSpacing(-1);
			// Grid item clicks arrive at this view's onItemClick and go on to itemClickListener if
			// one is set.
			gridView.setOnItemClickListener(this);
			// The grid starts GONE with the loading layer VISIBLE. showGrid, showGridItems
			// and showLoading switch the two.
			gridView.setVisibility(View.GONE);

			fContent.addView(gridView, flayout);
			loadingView = new FrameLayout(context);
			fContent.addView(loadingView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ProgressBar bar = new ProgressBar(context);// 加载层，
			FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp4.gravity = Gravity.CENTER;
			loadingView.addView(bar, lp4);
			loadingView.setVisibility(View.VISIBLE);

			// 分割线
			LinearLayout borderLayout2 = new LinearLayout(context);
			LinearLayout.LayoutParams borderLayoutParams2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			borderLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
			borderLayout2.setBackgroundColor(-4604739);
			// Added to rootLayout after the scroll area, so this divider sits directly above the
			// bottom bar.
			rootLayout.addView(borderLayout2, borderLayoutParams2);

			FrameLayout buttonsLayout = new FrameLayout(context);
			LinearLayout.LayoutParams llbuttons = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			llbuttons.gravity = Gravity.BOTTOM;

			rootLayout.addView(buttonsLayout, llbuttons);
			LinearLayout ll_bottom = new LinearLayout(context);
			ll_bottom.setOrientation(LinearLayout.VERTICAL);
			LinearLayout buttons = new LinearLayout(context);
			ll_bottom.addView(buttons);

			FrameLayout.LayoutParams flbutton = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			flbutton.gravity = Gravity.CENTER;
			buttonsLayout.addView(ll_bottom, flbutton);
			buttonsLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { -4144960,-4144960,-4144960 }));
			
			LinearLayout.LayoutParams bllp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			bllp.gravity = Gravity.CENTER;
			bllp.setMargins(AppUtils.dipToPx(this.context, 5),
					AppUtils.dipToPx(this.context, 5), AppUtils.dipToPx(this.context, 0),
					AppUtils.dipToPx(this.context, 5));
			Button close_btn = new Button(context);

			StateListDrawable closeState = new StateListDrawable();
			closeState.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader
					.getDrawable(context, 15));
			closeState.addState(new int[] { android.R.attr.state_enabled }, PackedBitmapLoader
					.getDrawable(context, 14));

			close_btn.setBackgroundDrawable(closeState);
			buttons.addView(close_btn, bllp);

			close_btn.setTag(2);
			close_btn.setOnClickListener(this);

			// A LinearLayout is used here in place of a Button so it can hold the arrow image and
			// the caption side by side; setCaption changes that caption.
			LinearLayout detailsButton = new LinearLayout(context);
			detailsButton.setGravity(Gravity.CENTER);

			StateListDrawable detailsState = new StateListDrawable();
			detailsState.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader
					.getNinePatchDrawable(context, 3));
			detailsState.addState(new int[] { android.R.attr.state_enabled }, PackedBitmapLoader
					.getNinePatchDrawable(context, 2));

			detailsButton.setBackgroundDrawable(detailsState);

			detailsButton.setTag(1);
			detailsButton.setOnClickListener(this);

			LinearLayout.LayoutParams a1lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			a1lp.setMargins(AppUtils.dipToPx(this.context, 5),
					AppUtils.dipToPx(this.context, 5), AppUtils.dipToPx(this.context, 0),
					AppUtils.dipToPx(this.context, 5));
			// Weight 1 makes the details button take whatever row width the close and view-image
			// buttons leave over.
			a1lp.weight = 1;
			a1lp.gravity = Gravity.CENTER;

			buttons.addView(detailsButton, a1lp);

			arrowView = new ImageView(context);
			arrowView.setBackgroundDrawable(PackedBitmapLoader.getDrawable(
					context, 4));
			LinearLayout.LayoutParams a2lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			a2lp.rightMargin = AppUtils.dipToPx(this.context, 5);

			detailsButton.addView(arrowView, a2lp);

			captionView = new TextView(context);
			captionView.setText(StringConstants.labelDetails );
			captionView.setTextColor(Color.WHITE);
			captionView.setTextSize(20.0f);

			detailsButton.addView(captionView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams view_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view_lp.setMargins(AppUtils.dipToPx(this.context, 5),
					AppUtils.dipToPx(this.context, 5), AppUtils.dipToPx(this.context, 5),
					AppUtils.dipToPx(this.context, 5));
			view_lp.gravity = Gravity.CENTER;
			Button btn_view_image = new Button(context);

			StateListDrawable viewImageState = new StateListDrawable();
			viewImageState.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader
					.getDrawable(context, 9));
			viewImageState.addState(new int[] { android.R.attr.state_enabled }, PackedBitmapLoader
					.getDrawable(context, 8));

			btn_view_image.setBackgroundDrawable(viewImageState);
			btn_view_image.setTag(3);
			buttons.addView(btn_view_image, view_lp);
			btn_view_image.setOnClickListener(this);

			// 产品详情图片预览层
			largePreview = new DotGallery(context, -1);
			largePreview.setSpacing(10);
			largePreview.setUnselectedAlpha(1.1f);
			largePreview.setBackgroundColor(-805306368);
			largePreview.setPadding(0, 10, 0, 20);
			largePreview.setDotBitmaps(mDefaultContentBitmap,
					mAbsentContentBitmap);

			RelativeLayout.LayoutParams rllpLargePreview = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// An anchor value of 0 leaves these alignment rules unset; the overlay covers the
			// whole view through its FILL_PARENT size alone.
			rllpLargePreview
					.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			rllpLargePreview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			addView(largePreview, rllpLargePreview);
			largePreview.setVisibility(View.GONE);
			largePreview.setFadingEdgeLength(0);
			// Each helper listener gets this view so it can reach largePreview and imageStrip
			// directly.
			largePreview.setOnItemClickListener(new GalleryItemClickListener(this));
			imageStrip.setOnItemClickListener(new PreviewItemClickListener(this));
		} catch (Exception e) {
		}
	}

	public void setIconBitmap(Bitmap bitmap) {
		Drawable img = PackedBitmapLoader.toDrawable(this.getContext(), bitmap);
		iconView.setImageDrawable(img);
	}

	public void setCaption(String caption) {
		captionView.setText(caption);
	}

	/**
	 * 小预览图片被选中事件
	 * @param position
	 */
	@Override
	public void onItemSelected(int position) {
		// Thumbnail positions equal overlay positions because both are filled from the same list,
		// so the index can be passed straight through.
		largePreview.setVisibility(View.VISIBLE);
		largePreview.setSelection(position);
	}

	public void setSizeText(int size) {
		// size is taken as kilobytes and formatted by formatSize, for example 1536 shows as 1.5M.
		sizeLabel.setText(StringConstants.labelSize + "： "
				+ formatSize(size));
	}

	public void setTypeText(String type) {
		typeLabel.setText(StringConstants.labelType + "： " + type);
	}

	public void setCodeText(String code) {
		codeLabel.setText(StringConstants.labelCode + "： " + code);
	}

	public void setName(String name) {
		nameLabel.setText(StringConstants.labelName + "： " + name);
	}

	public void setNote(String note) {
	}

	public void showImage(Bitmap bitmap, int index){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Marking the bitmap denser than the screen shrinks it when drawn: on a 240 dpi screen the
		// density becomes 300, so a 300-pixel-wide image draws 240 pixels wide. The density is set
		// on the caller's bitmap object itself.
		bitmap.setDensity((int) (displayMetrics.densityDpi / 0.8f));
		// Only indexes 0 and 1 have a thumbnail slot; higher indexes update the overlay alone.
		if (index < 2)
			thumbnailGallery.setChildBitmap(bitmap, index);
		largePreview.setBitmapAt(bitmap, index);
	}

	public void showImages(List bitmaps) {
		// The raw list is cast unchecked, so an element that is not a Bitmap throws
		// ClassCastException here. Setting the same density twice on one bitmap does not compound,
		// so repeated entries are harmless.
		for (Bitmap bmp : (List<Bitmap>) bitmaps) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			bmp.setDensity((int) (displayMetrics.densityDpi / 0.8f));

		}
		largePreview.setBitmaps(bitmaps);
		// The overlay keeps every image while the thumbnails get at most the first two; subList
		// returns a view backed by the caller's list, not a copy. Lists of zero to two items are
		// passed whole.
		if (bitmaps.size() > 2) {
			thumbnailGallery.setThumbnails(bitmaps.subList(0, 2));
		} else {
			thumbnailGallery.setThumbnails(bitmaps);
		}
	}

	//若产品大图正在显示，则隐藏它并切换到详情页面
	public boolean hideLargePreview() {
		// Returns true only when the overlay was open and has now been closed, so a caller can
		// tell whether the call did anything.
		boolean hidden = false;
		if (largePreview.getVisibility() == View.VISIBLE) {
			largePreview.setVisibility(View.GONE);
			rootLayout.setVisibility(View.VISIBLE);
			hidden = true;
		}
		return hidden;
	}

	public void setDescription(String info) {
		descriptionView.setText(info);
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	//点击事件交给外部监听器处理
	@Override
	public void onClick(View view) {
		// With no listener set, button clicks are ignored.
		if (clickListener != null)
			clickListener.onClick(view);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Declared after its setter but is a plain field; null means related-grid clicks are dropped.
	 */
	AdapterView.OnItemClickListener itemClickListener = null;

	//给相关产品项设置消息点击事件
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (itemClickListener != null)
			itemClickListener.onItemClick(parent, view, position, id);
	}

	public void setRemark(String remark) {
	}

	//显示相关产品图片
	public void showGridItems(List list) {
		// A new adapter is built on every call, replacing the grid's previous contents, and then
		// the grid is swapped in for the loading layer.
		adapter = new ImageItemAdapter(context, list);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridView.setFocusable(false);
		gridView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	//显示相关产品小图
	public void showGrid() {
		gridView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	//显示加载层
	public void showLoading() {
		gridView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	//显示占位的产品预览图片
	public void showPlaceholders(int count) {
		// One bitmap is shared by every placeholder slot, so its density is set once. A negative
		// count makes the ArrayList constructor throw IllegalArgumentException, and a count of 0
		// passes an empty list on.
		Bitmap bms = PackedBitmapLoader.getBitmap(this.getContext(), 10);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		bms.setDensity((int) (displayMetrics.densityDpi / 0.8f));

		List bitmaps = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			bitmaps.add(bms);
		}
		showImages(bitmaps);
	}

}
