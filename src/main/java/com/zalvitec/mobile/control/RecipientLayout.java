/*
 * Lays out mail recipients as rows of chip buttons, with an optional text field for typing more.
 * initialize must run first: it inflates the header (prefix label, add button, first content row),
 * sets up the autocomplete editor when editable, and stores the settings that reset reuses.
 * addRecipientChip measures each new chip's text and adds the chip to the current row, or starts a
 * new row when the running lineWidth reaches the screen width; the editor is then moved so it
 * stays last. getRecipients walks the rows and joins chip tags and typed text with commas.
 * removeLastRecipient removes the last chip or the last row.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.bizbean.addressbook.GroupInfo;
import com.zalvitec.mobile.mail.action.EmailValidator;
import com.zalvitec.mobile.mail.adapter.ContactAutoCompleteAdapter;
import com.zalvitec.mobile.messenger.GroupMessageSendActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.email.EmailAddress;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RecipientLayout extends LinearLayout implements View.OnFocusChangeListener {
	ImageButton recipientButton;
	ImageButton addressButton;
	DubuRecipientEditText recipientEdit;
	
	BaseActivity activity;
	/**
	 * lineFull becomes true when a chip or the editor has just started a new row, and false once a
	 * chip fits on a row without wrapping. It starts true, and initialize sets it to false.
	 */
	boolean lineFull = true;
	/**
	 * Running width of the current row in pixels: text widths plus spacing, counted from
	 * startOffset on the first row.
	 */
	int lineWidth = 0;	//current width
	private LinearLayout contentLayout;
	
	private float density = 0;
	private int textSize;
	
	/**
	 * initialize replaces this with 80 times density. The editor stays on the current row only if
	 * at least this much room is left.
	 */
	private int editMinWidth = 50;
	private int startOffset = 0;// start offset
	private int spacing = 30;  //30 pixels space between two button
	
	private LinearLayout firstContentLayout;
	private int layoutId;
	private TextView prefixView;
	RecipientListener callback;
	/**
	 * Chip buttons in the order they were added. initialize creates the list, so adding a chip
	 * before initialize throws NullPointerException.
	 */
	private List recipients;
	
	private int widthCtn;
	
	/**
	 * Layout kind set in initialize: 2, 3 and 4 select the cc, bcc and from prefix labels, and 1,
	 * 3 and 4 hide the add button.
	 */
	int type;
	boolean editable;
	private RecipientClickListener clickListener;
	

	public RecipientLayout(Context context) {
		super(context);
	}
	
	public RecipientLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// tarType: 0 = all buttons, 1 = buttons with id 1, 2 = buttons with id 2
	private void appendButtonText(Button button, StringBuilder sb, int tarType) {
		// createRecipientButton stores the chip's type as its view id and the raw recipient string
		// as its tag. For example, two type 1 chips tagged a@x and b@y give "a@x,b@y" for tarType
		// 1 and add nothing for tarType 2.
		int bType = button.getId();
		
		if (tarType == 0) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(button.getTag());
		} else if (tarType == 1) {
			if (bType == 1) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(button.getTag());
			}
		} else if (tarType == 2) {
			if (bType == 2) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(button.getTag());
			}
		}
	}

	/**
	 * 增加收件人
	 * @param recipient
	 */
	final void addRecipientChip(String recipient, boolean removeLastZeroEdit, int type, GroupInfo group) {
		// A null, empty or whitespace-only recipient adds nothing.
		boolean empty = StringUtils.isBlank(recipient);
		if (empty) {
			return;
		}
		int lastChildIndex;
		// With no current row, a new one is inflated and added below the existing rows.
		if(contentLayout == null) {
			contentLayout = getRecipientContent();
			this.addView(contentLayout);
		}
		// The count is taken while the editor is still in the row, so it includes the editor; the
		// wrap test below depends on that.
		lastChildIndex = contentLayout.getChildCount();
		
		// The editor is detached so the new chip goes ahead of it; it is added back at the end.
		if(this.recipientEdit != null) {
			contentLayout.removeView(this.recipientEdit);
		}
		
		Button toBtn;
		// Available width is the reported screen width minus 10 dp. For example, density 2.0 on a
		// 720-pixel screen gives 700.
		int maxScreenLength = ((BaseActivity)(this.getContext())).getScreenWidth()-((int)(10*density));
		toBtn = createRecipientButton(recipient, type);
		
		if(!lineFull) {
			// measureText measures only the label, not the button padding, so lineWidth is an
			// estimate. Each chip adds its text width plus spacing: a 100-pixel label adds 130.
			float toLen = toBtn.getPaint().measureText(toBtn.getText().toString());
			
			lineWidth += (toLen + spacing);
				
			//如果本次输入超过最大长度
			if (lineWidth >= maxScreenLength && ((lastChildIndex != 1 || !editable))&&((lastChildIndex != 0 || editable)) ) {
				if(this.recipientEdit != null) {
					contentLayout.removeView(this.recipientEdit);
				}

				contentLayout = this.getRecipientContent();
				contentLayout.addView(toBtn);
				lineFull = true;
				// lineWidth restarts at the chip's text width alone, without spacing, because the
				// chip is first on its new row.
				lineWidth = (int)toLen;
				this.addView(contentLayout);
			} else {
				contentLayout.addView(toBtn);
			}
			
		} else {
			// This branch runs the same measure-and-wrap steps as the one above; the only
			// difference is that a chip that fits clears lineFull.
			float toLen = toBtn.getPaint().measureText(toBtn.getText().toString());
			
			lineWidth += (toLen + spacing);
			
			if (lineWidth >= maxScreenLength && ((lastChildIndex != 1 || !editable))&&((lastChildIndex != 0 || editable)) ) {
				if(this.recipientEdit != null) {
					contentLayout.removeView(this.recipientEdit);
				}

				contentLayout = this.getRecipientContent();
				contentLayout.addView(toBtn);
				lineFull = true;
				lineWidth = (int)toLen;
				this.addView(contentLayout);
			} else {
				contentLayout.addView(toBtn);
				lineFull = false;
			}
		}
		
		// The editor goes back after the chip only if editMinWidth pixels still fit; otherwise it
		// starts a new row alone and lineWidth resets to 0. For example, lineWidth 600 plus
		// editMinWidth 160 is 760, which is not under a limit of 700, so the editor wraps.
		if(this.recipientEdit != null) {	
			contentLayout.removeView(this.recipientEdit);
			if(lineWidth + editMinWidth < maxScreenLength) {
				contentLayout.addView(this.recipientEdit);
			} else {
				contentLayout = this.getRecipientContent();
				contentLayout.removeView(this.recipientEdit);
				contentLayout.addView(this.recipientEdit);
				lineFull = true;
				lineWidth = 0;
				this.addView(contentLayout);
			}
			
			// Of this class's callers, only addRecipient passes true, so only that path moves
			// focus to the editor from here.
			if (removeLastZeroEdit) {
				this.recipientEdit.requestFocus();
			}
		}
		
		// The list keeps chips in the order they were added, but getRecipients reads the views,
		// not this list.
		this.recipients.add(toBtn);
	}
	
	private Button createRecipientButton(String shortName, int type) {
		Button senderButton;
		String tag = shortName;
		LinearLayout layout = (LinearLayout) ((BaseActivity)(this.getContext())).getLayoutInflater().inflate(R.layout.recipient_item, null);
		// Type 1 uses the plain recipient button from the item layout; every other type uses the
		// group-styled button.
		if (type == 1) {
			senderButton = (Button) layout.findViewById(R.id.mail_view_detail_recipient);
		} else {
			senderButton = (Button) layout.findViewById(R.id.mail_view_detail_recipient_group);
			senderButton.setId(type);
		}
		senderButton.setTag(tag);
		// The view id is replaced by the type so getRecipients can filter chips by it, which means
		// many chips share an id.
		senderButton.setId(type);
		senderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		if (type == 1) {
			// For type 1 the label shows the parsed personal name, or the bare address when the
			// name is blank, while the tag keeps the full input. If parsing throws, the label is
			// the raw input.
			try {
				EmailAddress addr = new EmailAddress(shortName);
				if (!StringUtils.isBlank(addr.getPersonalName())) {
					shortName = addr.getPersonalName();
				} else {
					shortName = addr.getAddress();
				}
			} catch (Exception e) {
			}
		}
		
		senderButton.setText(shortName);
		// The chip is detached from its temporary inflated parent because a view can have only one
		// parent before it joins a row.
		layout.removeView(senderButton);
		senderButton.setOnClickListener(this.clickListener);
		return senderButton;
	}
	
	/**
	 * Every call inflates a new row that has no parent yet; the caller adds it to this view when
	 * it becomes the current row.
	 */
	private LinearLayout getRecipientContent() {
		return (LinearLayout) ((BaseActivity)(this.getContext())).getLayoutInflater().inflate(R.layout.recipient_content, null);
	}

	public String getRecipients(int type) {
		StringBuilder sb = new StringBuilder();
		// Child 0 is the header from initialize, and its chips sit in a LinearLayout inside it, so
		// that child is searched one level deeper. Later children are extra rows whose buttons are
		// direct children. ImageButtons are not Buttons, so the header's icons are skipped.
		int c = this.getChildCount();
		for (int i=0;i<c;i++) {
			View v = this.getChildAt(i);
			if (v != null && v instanceof ViewGroup) { 
				ViewGroup vp = (ViewGroup)v;
				int ccnt = vp.getChildCount();
				for (int j=0;j<ccnt;j++) {
					View vccnt = vp.getChildAt(j);
					if (i == 0) {
						if (vccnt instanceof LinearLayout) {
							ViewGroup vl = (ViewGroup)vccnt;
							int cccnt = vl.getChildCount();
							for (int k=0;k<cccnt;k++) {
								View vcccnt = vl.getChildAt(k);
								if (vcccnt instanceof Button) {
									appendButtonText((Button) vcccnt, sb, type);
								}
							}
						}
					} else {
						if (vccnt instanceof Button) {
							appendButtonText((Button) vccnt, sb, type);
						}
					}
				}
			}
		}
		
		//append edit text's value
		if (this.recipientEdit != null) {
			// Typed text that has not become a chip is added after the chips for every type
			// filter.
			String edvalue = this.recipientEdit.getText().toString();
			if (!StringUtils.isBlank(edvalue)) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(edvalue);
			}
		}
		return sb.toString();
	}

	
	public void focusEditor() {
		focusEditIfNeeded(false);
	}
	
	public void initialize(final int startOffset, float density, final boolean editable, 
			int layoutId, int type, RecipientListener callback, int textSize) {
		// All arguments are stored so reset can rebuild the same layout by calling initialize
		// again.
		this.density = density;
		this.startOffset = startOffset;
		this.editable = editable;
		this.layoutId = layoutId;
		this.type = type;
		this.clickListener = new RecipientClickListener(this);
		this.callback = callback;
		this.textSize = textSize;
		
		recipients = new ArrayList();
		
		activity = (BaseActivity)(this.getContext());
		// layoutId must name a layout whose root is a RelativeLayout containing recipient_btn,
		// recipient_addr_btn, recipient_prefix and recipient_content; otherwise the casts and
		// lookups below fail.
		RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
		this.addView(layout);
		
		// The minimum room for the editor scales with density: 160 pixels at density 2.0.
		editMinWidth = (int)(80 * density);
		
		recipientButton = (ImageButton) layout.findViewById(R.id.recipient_btn);
		// The add button is shown only when the field is editable and the type is not 1, 3 or 4.
		if (type == 1 || type == 3 || type == 4 || !editable) {
			recipientButton.setVisibility(android.view.View.GONE);
		} else {
			recipientButton.setOnClickListener(this.clickListener);
		}
		
		addressButton = (ImageButton) layout.findViewById(R.id.recipient_addr_btn);
		// The address button is always hidden, though it still gets the click listener.
		addressButton.setVisibility(android.view.View.GONE);
		addressButton.setOnClickListener(this.clickListener);
		
		layout.setOnClickListener(this.clickListener);
		
		prefixView = (TextView)layout.findViewById(R.id.recipient_prefix);
		prefixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Type 1 keeps whatever prefix the inflated layout defines.
		if(type == 2) {
			prefixView.setText(R.string.compose_label_cc);
		} else if (type == 3) {
			prefixView.setText(R.string.compose_label_bcc);
		} else if (type == 4) {
			prefixView.setText(R.string.compose_label_from);
		}
		
		contentLayout = (LinearLayout) layout.findViewById(R.id.recipient_content);
		// The first row is kept so removeLastRecipient can return to it after later rows are
		// removed.
		firstContentLayout = contentLayout;
		
		// The first row's budget counts startOffset pixels as already used. reset sets lineWidth
		// to 0 before calling this, so the offset is not added twice.
		this.lineWidth += startOffset;
		this.lineFull = false;
		
		if(editable) {
			// The editor is inflated inside a wrapper layout and detached from it before it goes
			// into the first row.
			LinearLayout edLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.recipient_edit, null);
			recipientEdit = (DubuRecipientEditText) edLayout.findViewById(R.id.recipient_edit);
			
			recipientEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			recipientEdit.setTag("type: "+type);
			recipientEdit.setNextFocusDownId(-1);
			recipientEdit.setNextFocusLeftId(-1);
			recipientEdit.setNextFocusRightId(-1);
			recipientEdit.setNextFocusUpId(-1);
			ContactAutoCompleteAdapter adp = new ContactAutoCompleteAdapter(activity, R.layout.autocomplete_item);
			Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
			EmailValidator validator = new EmailValidator();
			adp.notifyDataSetChanged();
			
			recipientEdit.setTokenizer(tokenizer);
			recipientEdit.setAdapter(adp);
			recipientEdit.setValidator(validator);
			// Suggestions appear from the first typed character, in a dropdown as wide as the
			// screen and 250 pixels high.
			recipientEdit.setThreshold(1);
			recipientEdit.setDropDownWidth(activity.getScreenWidth());
			recipientEdit.setDropDownHeight(250);
			recipientEdit.setDropDownVerticalOffset(1);
			recipientEdit.setRecipientLayout(this);
			recipientEdit.setDropDownBackgroundResource(R.drawable.autocomplete_background);
			recipientEdit.setDropDownAnchor(this.getId());
			recipientEdit.setOnFocusListener(this);
			
			edLayout.removeView(recipientEdit);
			
			contentLayout.addView(recipientEdit);
			
			RecipientFocusListener focusListener = new RecipientFocusListener(this);
			
			this.recipientEdit.setOnFocusChangeListener(focusListener);
		}
	}
	
	public void addGroup(GroupInfo group) {
		// Group chips use type 2, with the group name as both text and tag. The context must be a
		// MailComposeActivity, which clears the other recipient layouts; focus then moves to the
		// editor.
		this.addRecipientChip(group.getName(), false, 2, group);
		((MailComposeActivity)(this.getContext())).clearOtherRecipientLayouts(this);
		this.focusEditIfNeeded(true);
	}
	
	public void addRecipient(String recipient) {
		this.addRecipientChip(recipient, true, 1, null);
	}
	
	public void addRecipientOfType(String recipient, int type) {
		this.addRecipientChip(recipient, false, type, null);
		
		// The context is cast to GroupMessageSendActivity, so this method throws
		// ClassCastException in any other activity.
		GroupMessageSendActivity gmsa = (GroupMessageSendActivity)(this.getContext());
		this.focusEditIfNeeded(true);
	}
	
	/**
	 * This empty override means the ViewGroup default, which forgets the focused child and passes
	 * the call up to the parent, does not run.
	 */
	@Override
	public void clearChildFocus(View child) {
	}
	
	public void focusEditIfNeeded(boolean b) {
		// Focus is requested only when the field is editable, the editor exists and the caller
		// passes true.
		if(editable && this.recipientEdit != null && b) {
			recipientEdit.requestFocus();
		}
	}
	
	public int getType() {
		return this.type;
	}
	
	public int getWidthCtn() {
		return widthCtn;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void removeLastRecipient() {
		int lastHeight = 0;
		if (this.contentLayout != null) {
			// The editor is normally the last child of the current row, so index children-2 is the
			// chip just before it.
			int children = this.contentLayout.getChildCount();
			// The chip's text width plus spacing is taken off lineWidth, the reverse of what
			// addRecipientChip added.
			if (children > 1) {
				View lbtn = this.contentLayout.getChildAt(children - 2);
				if (lbtn instanceof Button) {
					float toLen = ((Button)lbtn).getPaint().measureText(((Button)lbtn).getText().toString());
					this.contentLayout.removeViewAt(children - 2);
					this.lineWidth -= (toLen + spacing);
					this.recipients.remove(lbtn);
				}
			} else if (children == 1) {
				//最后一个EditText
				this.contentLayout.removeView(this.recipientEdit);
				lastHeight = this.contentLayout.getHeight();
				
				// With only the header child, the current row is already the first row. Otherwise
				// the current row is removed and the previous one becomes current: the first row
				// when only the header remains, else the last remaining child. That row's last
				// child, normally its last chip, is removed so the editor takes its place.
				int layoutChildren = this.getChildCount();
				if (layoutChildren == 1) {
					this.contentLayout = this.firstContentLayout;
				} else {
					this.removeView(this.contentLayout);
					if (layoutChildren == 2) {
						this.contentLayout = this.firstContentLayout;
					} else {
						this.contentLayout = (LinearLayout)this.getChildAt(this.getChildCount() - 1);
					}
				}
				
				if (this.contentLayout.getChildCount() > 0) {
					this.contentLayout.removeViewAt(this.contentLayout.getChildCount() - 1);
				}
				
				this.contentLayout.addView(this.recipientEdit);
				this.recipientEdit.requestFocus();
				// lineWidth is recomputed from the laid-out button widths, because the measured
				// text width of the removed chip is no longer known.
				this.updateLineWidth();
			}
			// A GroupMessageSendActivity is given the removed row's height (0 when only a chip was
			// removed) and told to drop its own last recipient.
			if (this.activity instanceof GroupMessageSendActivity) {
				GroupMessageSendActivity gmsActivity = (GroupMessageSendActivity)this.activity;
				gmsActivity.adjustHeightForKeyboard(lastHeight);
				gmsActivity.removeLastRecipient();
			}
		}
	}
	
	public void addRecipientQuietly(String recipient) {
		// DubuRecipientEditText calls this for autocomplete choices: it adds a type 1 chip without
		// the focus request inside addRecipientChip, then focuses the editor if the field is
		// editable.
		addRecipientChip(recipient, false, 1, null);
		
		this.focusEditIfNeeded(true);
	}
	
	public void reset() {
		// The header and all rows are removed and the list is emptied; initialize then rebuilds
		// everything from the stored settings, with lineWidth back at startOffset.
		while(this.getChildCount() > 0) {
			this.removeViewAt(0);
		}
		contentLayout = null;
		lineWidth = 0;
		if (recipients != null) {
			this.recipients.clear();
		}
		this.initialize(this.startOffset, this.density, this.editable, this.layoutId, this.type, this.callback,
				this.textSize);
	}

	public void setFontSize(int textSize) {
		// The new size applies now to the prefix and the editor, and to chips created later;
		// existing chips keep their size.
		this.textSize = textSize;
		if (this.prefixView != null) {
			this.prefixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		if (this.recipientEdit != null) {
			this.recipientEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}
	
	public void setWidthCtn(int w) {
		this.widthCtn = w;
	}
	
	private void updateLineWidth() {
		int children = this.contentLayout.getChildCount();
		// This starts from the row's left edge, not startOffset, and adds the real button widths,
		// padding included, of every child except the last (the editor). Before layout, getWidth
		// returns 0.
		lineWidth = this.contentLayout.getLeft();
		if (children > 0) {
			for (int i=0;i<children-1;i++) {
				View lbtn = this.contentLayout.getChildAt(i);
				if (lbtn instanceof Button) {
					lineWidth += ((Button)lbtn).getWidth();
				}
			}
		}
	}
}
