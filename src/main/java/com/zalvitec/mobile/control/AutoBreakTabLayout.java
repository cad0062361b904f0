package com.zalvitec.mobile.control;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.data.SoundPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Custom LinearLayout with tabs, which can break the content when the content
 * is wider than one screen. All the tab labels and IDs must be specified at
 * the constructor. Some settings have defaults, but they can be set by calling
 * the set methods before calling relayout().
 * <p>
 * Each tab gets
 * <ul>
 * <li>the click listener set by the setOnClickListener method</li>
 * <li>and a tag, which is its position in the labels plus one</li>
 * </ul>
 */
public class AutoBreakTabLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Static, so it holds the sound tab from the most recently built layout of any instance.
	 */
	public static RelativeLayout lastSoundTab;
	private String[] labels;
	private int[] extraLayouts;
	private int[] extraLayoutIds;
	private int[] tabIds;
	private int textSizeRes;
	private int tabBackgroundRes;
	private int separatorRes;
	private RelativeLayout tabView;
	private RelativeLayout arrowTab;
	private OnClickListener itemClickListener;
	private float[] textWidths;
	private Activity activity;
	private DisplayMetrics metrics;
	private float availableWidth;
	private float arrowWidth;
	private float rowHeight;
	private final int defaultRowHeight = 50;
	private int textColorRes;
	/**
	 * Static and overwritten by measureSoundLabelWidth, so all instances share the last measured
	 * sound tab width. The value 90 holds only until the first measurement.
	 */
	public static int tabWidth = 90;
	private String settingKey;
	/**
	 * Label indices that get a small arrow. Stays null when the list is blank.
	 */
	private int[] breakPositions;
	/**
	 * 0 adds later rows below the first one, 1 adds them above it.
	 */
	private int expandDirection = 0;
	
	private boolean showAll = false;

	/**
	 * Constructor of the layout. The following must be specified
	 * <ul>
	 * <li>activity: to initialize the View</li>
	 * <li>labels: the list of strings displayed on the tabs</li>
	 * <li>tabIds: the list of the unique IDs of the views displayed on the
	 * tabs</li>
	 * <li>breakPositionList: semicolon separated tab positions marked with a
	 * small arrow</li>
	 * <li>id: unique ID of this layout</li>
	 * <li>textSizeRes: dimension resource of the text size displayed on the
	 * tabs</li>
	 * <li>expandDirection: the direction which the tab list will expand when
	 * user press on the arrow button.
	 * <ul>
	 * <li>0 - down</li>
	 * <li>1 - up</li>
	 * </ul>
	 * </li>
	 * <li>tabBackgroundRes: the background of the tabs</li>
	 * <li>separatorRes: the background of the separators</li>
	 * <li>settingKey: key of the sound setting shown on the sound tab</li>
	 * </ul>
	 * 
	 * @param activity
	 * @param labels
	 * @param tabIds
	 * @param breakPositionList
	 * @param id
	 * @param textSizeRes
	 * @param expandDirection
	 * @param tabBackgroundRes
	 * @param separatorRes
	 * @param settingKey
	 */
	public AutoBreakTabLayout(Activity activity, String[] labels, int[] tabIds, String breakPositionList,
			int id, int textSizeRes, int expandDirection, int tabBackgroundRes, int separatorRes, String settingKey) {
		super(activity);
		this.activity = activity;
		this.settingKey = settingKey;
		this.labels = labels;
		this.tabIds = tabIds;
		// Each entry must be an integer, or parseInt throws NumberFormatException. For example,
		// "0;3" gives {0, 3}.
		if(!StringUtils.isBlank(breakPositionList)){
			String[] breakPositionString = breakPositionList.split(";");
			breakPositions = new int[breakPositionString.length];
			for(int i = 0; i < breakPositionString.length; i++){
				breakPositions[i] = Integer.parseInt(breakPositionString[i]);
			}
		}
		
		setId(id);
		this.expandDirection = expandDirection;
		this.tabBackgroundRes = tabBackgroundRes;
		this.separatorRes = separatorRes;
		this.textSizeRes = textSizeRes;
	}

	/**
	 * Method to calculate the maximum number of tabs (and separators)
	 * can be shown on the device's screen line
	 *
	 * @param start
	 * 		  start index
	 * @param nums
	 * 		  end index (exclusive)
	 * @return number of tabs from start that fit in one line, at least one
	 */
	private int findFitCount(int start, int nums) {
		// Drops the last tab and recurses until the rest fit. A single tab always counts as
		// fitting, so each row holds at least one tab, even one wider than the screen.
		if (nums - start == 1) {
			return 1;
		}
		float arrowTabWidth = arrowWidth;
		float availWidth = availableWidth;
		// Room for the extra views is reserved only while every remaining tab is being tried on
		// the first row.
		if (start == 0 && nums == labels.length && extraLayouts != null && extraLayouts.length > 0) {
			availWidth -= arrowTabWidth * extraLayouts.length;
		}
		// Once the first row cannot hold every tab, room is reserved for the arrow button instead.
		if (!showAll && nums < labels.length && start == 0) {
			availWidth -= arrowTabWidth;
		}
		float totalWidth = 0.0f;
		for (int i = start; i < nums; i++) {
			// Each tab costs its text width plus 10 dp. For example, 60 px of text at density 2
			// costs 80 px. A break position adds 14 px more for its small arrow.
			totalWidth += textWidths[i] + 10.0f * metrics.density;
			if(breakPositions != null && breakPositions.length > 0){
				for(int j = 0; j < breakPositions.length; j++){
					if(breakPositions[j] == i){//	check if it is break position
						totalWidth += 14.0f;
						break;
					}
				}
			}
		}
		if (totalWidth > availWidth) {
			return findFitCount(start, nums - 1);
		} else {
			return nums - start;
		}
	}

	/**
	 * Method to add a new row of tabs to the the layout.
	 * 
	 * @param row
	 *            list of tabs to be added to a line
	 * @param isFirstRow
	 *            check if it is the first row to add
	 */
	private void addRowWithSeparator(LinearLayout row, boolean isFirstRow) {
		// Each row comes with a 1 px separator. Direction 0 appends separator then row. Direction
		// 1 inserts at index 0, so children end up as row then separator, with the first row last.
		View separator = new View(activity);
		if(expandDirection == 0){
			addView(separator);
			addView(row);
		}else if (expandDirection == 1){
			addView(separator, 0);
			addView(row, 0);
		}
		
		// The layout params exist only after addView, which creates default ones for the new
		// child.
		separator.getLayoutParams().width = LayoutParams.FILL_PARENT;
		separator.getLayoutParams().height = 1;
		separator.setBackgroundResource(separatorRes);
		// Separators of hidden rows are hidden too. toggleArrowTabs shows them together with their
		// rows.
		if(!isFirstRow && !showAll){
			separator.setVisibility(View.GONE);
		}
		row.getLayoutParams().width = LayoutParams.FILL_PARENT;
	}

	/**
	 * Main method of the layout. All the tabs are added from left to right,
	 * from top to bottom, one row per entry of the list. Unless showAll is
	 * set, the rows after the first one are hidden and an arrow button at the
	 * end of the first row shows or hides them.
	 * 
	 * @param rows
	 *            the list of rows which will be displayed in this program
	 */
	private void buildRows(List rows) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// An arrow is needed only when rows get hidden, that is when showAll is off and there is
		// more than one row.
		boolean addArrow = !showAll && rows.size() != 1;
		int tabCount = 0;
		for (int i = 0; i < rows.size(); i++) {
			List row = (List) rows.get(i);

			LinearLayout newRow = new LinearLayout(activity);

			float rowTabWidth = availableWidth / row.size();
			if (i > 0 && !showAll) {
				newRow.setVisibility(View.GONE);
			} else if (addArrow) {
				rowTabWidth = (availableWidth - arrowWidth) / row.size();
			}
			// tabCount runs across rows, so labels and tabIds are indexed by overall tab position.
			// tabIds must be at least as long as labels.
			for (int j = 0; j < row.size(); j++, tabCount++) {
				tabView = (RelativeLayout) layoutInflater.inflate(
						R.layout.mail_tab_detail, null, false);
				// A label "On" or "Off" only marks the sound tab. The text shown comes from the
				// stored setting for settingKey, and the activity must contain the status reminder
				// image.
				if(labels[tabCount].toString().equals("On") 
						|| labels[tabCount].toString().equals("Off")){
					tabView.findViewById(R.id.imageSoundOnOff).setVisibility(View.VISIBLE);
					lastSoundTab = tabView;
					SoundPreferences sound = new SoundPreferences(activity);
					boolean soundOn = sound.isSoundEnabled(settingKey);
					if(!soundOn){
						((TextView)tabView.findViewById(R.id.textViewTab)).setText("Off");
						((ImageView)tabView.findViewById(R.id.imageSoundOnOff)).setImageResource(R.drawable.icon_sound_off);
						((ImageView) activity.findViewById(R.id.mess_manager_win_status_reminder)).setImageResource(R.drawable.sound_off);
					}else{
						((TextView)tabView.findViewById(R.id.textViewTab)).setText("On");
						((ImageView)tabView.findViewById(R.id.imageSoundOnOff)).setImageResource(R.drawable.icon_sound_on);
						((ImageView) activity.findViewById(R.id.mess_manager_win_status_reminder)).setImageResource(R.drawable.sound_on);
					}
					
				}else{
					tabView.findViewById(R.id.imageSoundOnOff).setVisibility(View.GONE);
					((TextView)tabView.findViewById(R.id.textViewTab)).setText(labels[tabCount]);
				}
				
				if (textColorRes != 0) {
					XmlResourceParser parser = getResources().getXml(textColorRes);
					try {
						ColorStateList cl = ColorStateList.createFromXml(
								getResources(), parser);
						((TextView) tabView.findViewById(R.id.textViewTab))
								.setTextColor(cl);
					} catch (Exception e) {
						// If the color list fails to parse, the error is logged and the tab keeps
						// its default text color.
						Log.e("TabAutoBreakLine", e.getMessage());
					}
				}

				tabView.findViewById(R.id.vertical_separator)
						.setBackgroundResource(separatorRes);
				tabView.setBackgroundResource(tabBackgroundRes);
				// The tag is the position plus one, leaving 0 for the arrow tab.
				tabView.setTag(Integer.valueOf(tabCount + 1));
				if (j == 0) {
					tabView.findViewById(R.id.vertical_separator)
							.setVisibility(View.GONE);
				}
				tabView.setId(tabIds[tabCount]);
				// Break arrows go only on the first row, where column j equals the label index.
				// The small_arrow check keeps a tab from getting a second arrow.
				if(i == 0 && breakPositions != null && breakPositions.length > 0){
					for(int k = 0; k < breakPositions.length; k++){
						if(breakPositions[k] == j){
							ImageView iv = new ImageView(getContext());
							iv.setImageResource(R.drawable.rate_arrow_down);
							iv.setId(R.id.small_arrow);
							if(tabView.findViewById(R.id.small_arrow)== null){
								((LinearLayout)tabView.findViewById(R.id.tabMain)).addView(iv);
								LinearLayout.LayoutParams paramsArrow = (LinearLayout.LayoutParams)iv.getLayoutParams();
								paramsArrow.width = LayoutParams.WRAP_CONTENT;
								paramsArrow.height = LayoutParams.WRAP_CONTENT;
								paramsArrow.leftMargin = 5;
								iv.setLayoutParams(paramsArrow);
							}
							break;
						}
					}
				}
				newRow.addView(tabView, j);
				
				// The sound tab gets the fixed tabWidth. Other tabs wrap their content and share
				// the rest of the row by weight 1.
				if(labels[tabCount].toString().equals("On") 
						|| labels[tabCount].toString().equals("Off")){
					tabView.getLayoutParams().width = tabWidth;
				}else{
					tabView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				}
				tabView.getLayoutParams().height = (int)rowHeight;
				
				((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1.0f;
				tabView.setOnClickListener(itemClickListener);
				
				
				// The arrow goes after the last tab of the first row. Clearing addArrow ensures it
				// is added only once.
				if (j == row.size() - 1 && addArrow) {
					// arrow button after the last tab of the first row (shows or hides the other rows)
					arrowTab = (RelativeLayout) layoutInflater.inflate(
							R.layout.mail_tab_show_hide, this, false);
					arrowTab.setId(R.id.tab_arrow);
					arrowTab.setBackgroundResource(tabBackgroundRes);
					arrowTab.findViewById(R.id.vertical_separator)
							.setBackgroundResource(separatorRes);
					arrowTab.setTag(Integer.valueOf(0));
					arrowTab.setOnClickListener(this);
					newRow.addView(arrowTab, j + 1);
					arrowTab.getLayoutParams().width = (int)arrowWidth;
					arrowTab.getLayoutParams().height = (int)rowHeight;
					addArrow = false;
				}
				// Extra views fill the end of the first row at arrowWidth each, matching the room
				// reserved in findFitCount. extraLayoutIds must be at least as long as
				// extraLayouts.
				if(extraLayouts != null && extraLayouts.length > 0 && i == 0 && j == row.size() - 1){
					// add extra views at the end of first line
					for(int k = 0; k < extraLayouts.length; k++){
						RelativeLayout tabviewSub = (RelativeLayout) layoutInflater.inflate(
								extraLayouts[k], this, false);
						tabviewSub.setId(extraLayoutIds[k]);
						tabviewSub.setBackgroundResource(tabBackgroundRes);
						tabviewSub.findViewById(R.id.vertical_separator)
								.setBackgroundResource(separatorRes);
						tabviewSub.setOnClickListener(this);
						newRow.addView(tabviewSub);
						tabviewSub.getLayoutParams().width = (int)arrowWidth;
						tabviewSub.getLayoutParams().height = (int)rowHeight;
						tabviewSub.setOnClickListener(itemClickListener);
					}
				}
			}
			if (i == 0) {
				addRowWithSeparator(newRow, true);
			} else {
				addRowWithSeparator(newRow, false);
			}

			
		}
	}

	private void measureSoundLabelWidth() {
		Paint p = new Paint();
		// The width is "Off" measured at the default paint text size, plus the image width, plus
		// 50 px. inJustDecodeBounds reads only the size, without allocating a bitmap.
		tabWidth = (int) p.measureText("Off");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.activity.getResources(),
				R.drawable.icon_sound_off, opt);
		tabWidth += opt.outWidth;
		tabWidth = tabWidth + 50;
	}

	/**
	 * Drops the rows of an earlier layout, measures every label, splits the labels greedily into
	 * rows from the left, then builds the views.
	 */
	private void layoutTabs(int rowH) {
		removeAllViews();
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);

		Paint paint = new Paint();
		paint.setTextSize(activity.getResources().getDimension(textSizeRes));
		textWidths = new float[labels.length];
		for (int i = 0; i < labels.length; i++) {
			if(labels[i].equals("On") || labels[i].equals("Off")){
				measureSoundLabelWidth();
				textWidths[i] = tabWidth;
				
			}else{
				textWidths[i] = paint.measureText(labels[i]);
			}
		}
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Rows are fitted to the full display width, not to this view's own width.
		availableWidth = metrics.widthPixels;
		// Arrow and extra views are 40 dp wide, and row height is given in dp. At density 2 that
		// is 80 px and, with the default 50, rows of 100 px.
		arrowWidth = 40.0f * metrics.density;
		rowHeight = rowH * metrics.density;
		List rows = new ArrayList(); // List of rows, each including a list of tabs
		int lastIndex = 0;
		// This loop ends because findFitCount always returns at least 1.
		while (lastIndex < labels.length) {
			int nextCount = findFitCount(lastIndex, labels.length);
			List row = new ArrayList();
			for (int i = 0; i < nextCount; i++) {
				// A row stores only one placeholder per tab. buildRows uses just the row sizes.
				row.add(1);
			}
			rows.add(row);
			lastIndex += nextCount;
		}
		if (rows.size() > 0) {
			buildRows(rows);
		}
	}

	/**
	 * Method to be called when the toggle tab button (arrow) is clicked. Does
	 * nothing when there is no arrow button.
	 */
	private void toggleArrowTabs() {
		// The arrow tag is 0 while later rows are hidden and 1 while they are shown.
		if (arrowTab != null) {
			ImageView arrowImview = (ImageView) arrowTab.findViewById(R.id.mail_search_hide_tab);
			if (arrowTab.getTag() != null) {
				if (Integer.parseInt(arrowTab.getTag().toString()) == 0) {
					// show all
					arrowTab.setTag(Integer.valueOf(1));
					// Children come in separator and row pairs. The first row is children 0 and 1
					// for direction 0 and the last two for direction 1, so those are skipped. More
					// than two children means more than one row.
					if (getChildCount() > 2) {
						if(expandDirection == 0){
							arrowImview.setImageResource(R.drawable.arrow_show);
							for (int i = 2; i < getChildCount(); i++) {
								getChildAt(i).setVisibility(View.VISIBLE);// show the rows after the first one
							}
						}else if(expandDirection == 1){
							arrowImview.setImageResource(R.drawable.arrow_show_up);
							for (int i = 0; i < getChildCount()-2; i++) {
								getChildAt(i).setVisibility(View.VISIBLE);// show the rows above the first one
							}
						}
					}
				} else { // if already showed, hide all 
					arrowTab.setTag(Integer.valueOf(0));
					arrowImview.setImageResource(R.drawable.arrow_hide);
					if (getChildCount() > 2) {
						if(expandDirection == 0){
							for (int i = 2; i < getChildCount(); i++) {
								getChildAt(i).setVisibility(View.GONE); // hide all
							}
						}else if(expandDirection == 1){
							for (int i = 0; i < getChildCount()-2; i++) {
								getChildAt(i).setVisibility(View.GONE); // hide all
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Method to relayout the tab list with the default row height
	 */
	public void relayoutDefault() {
		layoutTabs(defaultRowHeight);
	}

	/**
	 * Method to relayout the tab list with modified height
	 */
	public void relayout(int rowHeight) {
		layoutTabs(rowHeight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_arrow:
			toggleArrowTabs();
			break;
		}

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Overridden so the listener goes to each tab rather than this layout. Tabs copy it when
		// built, so it must be set before relayout.
		itemClickListener = l;
	}
	
	public void setShowAll(boolean set){
		// Takes effect only if called before relayout.
		showAll = set;
	}
	
	public void setTextColor(int res){
		textColorRes = res;
	}

}
