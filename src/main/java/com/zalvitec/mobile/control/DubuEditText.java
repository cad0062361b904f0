/*
 * An EditText for composing messages with inline emoticon images, held as spans that convert to
 * and from HTML. setHtml parses stored HTML into spanned text and resolves image sources through
 * an emoticon image getter; getHtml turns the current text back into HTML with Html.toHtml.
 * insertEmoticon builds an img tag for a drawable resource and puts it in place of the selection.
 * The paste menu action is sent to pasteHtml, which parses the clipboard text as HTML into the
 * selection. Insert and paste failures are logged, not thrown.
 */
package com.zalvitec.mobile.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.zalvitec.mobile.messenger.R;

@SuppressWarnings("deprecation")
public class DubuEditText extends EditText {
	/**
	 * Created on first use by insertEmoticon or setHtml and then reused; setImageGetter can also
	 * supply it.
	 */
	private EmoticonImageGetter imageGetter;
	private LogTagHandler tagHandler;
	
	public DubuEditText(Context context) {
		super(context);
	}
	
	public DubuEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DubuEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@SuppressLint({ "ServiceCast", "NewApi" })
	public void pasteHtml() {
		try {
			String clipboard;
			// Below API level 11 the older text ClipboardManager is used; both kinds return the
			// clip text from getText.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
				clipboard = ((android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
			} else { 
				clipboard = ((android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
			}

			// The cast fails unless the context is an Activity; the exception is caught below and
			// the text stays unchanged.
			Activity thisActivity = (Activity) getContext();
			com.zalvitec.mobile.chatui.EmoticonImageGetter htmlImageGetter = new com.zalvitec.mobile.chatui.EmoticonImageGetter(thisActivity, com.zalvitec.mobile.chatui.EmoticonImageGetter.SMALL_SCALE);
			int start = this.getSelectionStart();
			int end = this.getSelectionEnd();
			// With no selection, start equals end, so the parsed clipboard is inserted at the
			// cursor instead of replacing text.
			SpannableStringBuilder editable = (SpannableStringBuilder)this.getText();
			editable.replace(start, end, Html.fromHtml(clipboard, htmlImageGetter, null));
		} catch (Exception e) {
			Log.e("Dubu Compose", "paste html failed", e);
		}
	}
	
	public void insertEmoticon(int resId) {
		try {
			if (imageGetter == null) {
				imageGetter = new EmoticonImageGetter(getContext());
			}
			imageGetter.setImageResId(resId);
			String imageUrl = "./images/editor/";
			String iconName = "";
			// icons are numbered from the first emoticon drawable id
			int imageId = (resId - R.drawable.ico_01) + 1;
			// Numbers below 10 get a leading zero. A resource at the first emoticon id gives
			// number 1 and the name "ico_01.gif"; eleven ids later it gives "ico_12.gif".
			if (imageId<10) {
				iconName = "0" + imageId;
			} else {
				iconName = ""+imageId;
			}
			iconName += (".gif");
			String iconHtml = "ico_"+iconName;
			iconHtml = imageUrl + iconHtml;
	        
			// On a view that is not a ViewGroup, findViewById matches only the view itself. The
			// insert therefore works only when this widget has the id mess_manager_chat_edit_text;
			// otherwise the null result throws and the exception is logged.
			EditText edittext = (EditText) findViewById(R.id.mess_manager_chat_edit_text);
			SpannableStringBuilder editable = (SpannableStringBuilder)edittext.getText();
			// The src path built above is the text that Html.toHtml writes for this image span
			// when getHtml is called later.
			Spanned spanEditable = Html.fromHtml("<img style=\"padding:5px;\" src=\""+iconHtml+"\">", imageGetter, null);
			int startSelection=edittext.getSelectionStart();
	        int endSelection=edittext.getSelectionEnd();
	        Log.i("Dubu Compose", "Start selection: "+startSelection+","+endSelection+","+editable.length());
	        editable.replace(startSelection, endSelection, spanEditable);
		} catch (Exception e) {
			Log.e("Dubu Compose", "Insert emoticon fail", e);
		}
	}
	
	public String getHtml() {
		return Html.toHtml(getText());
	}

	public EmoticonImageGetter getImageGetter() {
		return imageGetter;
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		// Taking over the paste item means pasted text is parsed as HTML instead of going in as
		// plain text; all other menu items keep their default behaviour.
		if(id == android.R.id.paste) {
			pasteHtml();
			return true;
		} else {
			return super.onTextContextMenuItem(id);
		}
	}
	
	public void setHtml(String html) {
		if (imageGetter == null) {
			imageGetter = new EmoticonImageGetter(getContext());
		}
		if (tagHandler == null) {
			tagHandler = new LogTagHandler();
		}
		// Stored HTML may hold several emoticons, so images are resolved from each src.
		Html.ImageGetter htmlImageGetter = imageGetter;
		// Outside an Activity, the emoticon getter created above is used directly.
		if (getContext() instanceof Activity) {
			final Html.ImageGetter emoticons = new com.zalvitec.mobile.chatui.EmoticonImageGetter((Activity) getContext(), com.zalvitec.mobile.chatui.EmoticonImageGetter.SMALL_SCALE);
			htmlImageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// a src with "ico_" but no number is an ordinary mail image, not an emoticon
					try {
						return emoticons.getDrawable(source);
					} catch (NumberFormatException e) {
						return null;
					}
				}
			};
		}
		// The tag handler gets the tags that the Html parser does not handle itself.
		setText(Html.fromHtml(html, htmlImageGetter, tagHandler));
	}

	public void setImageGetter(EmoticonImageGetter imageGetter) {
		this.imageGetter = imageGetter;
	}
}
