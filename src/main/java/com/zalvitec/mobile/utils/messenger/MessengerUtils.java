/*
 * Static helpers for a messaging UI: screen density sizes avatar thumbnails at 47 dp, avatars are
 * read through the ContentResolver from content URIs and scaled with ThumbnailUtils, and a missing
 * avatar falls back to the icon_avatar drawable. Bitmaps shown as avatars go into BitmapCache
 * under an id picked from the hosting activity's type. File-transfer progress lives as strings in
 * the private "file_transfer_progress" SharedPreferences, which four methods read or write by key.
 * URL spans in message text are swapped for CustomSpan through replaceSpans and a SpanConverter,
 * so a tap opens a browser intent.
 */
package com.zalvitec.mobile.utils.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvitec.mobile.activity.mail.MailManagerActivity;
import com.zalvitec.mobile.messenger.MessengerManagerActivity;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.messenger.service.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class MessengerUtils {

	/**
	 * Used only by the error log in getMediaIdForPath.
	 */
	private static String logTag = "MESSENGER UTILS";
	
	/**
	 * Returns the display's scale factor, such as 1.5 or 2.0, which the avatar helpers multiply by
	 * 47 to get pixel sizes.
	 */
	public static float getScreenDensity(Context context){
		Display display = null;
		display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Offline gives status_off, away and xa give status_iddle, dnd gives status_away, and every
	 * other value, out-of-range ints included, gives status_on.
	 */
	public static int getStatusIconResId(int mode){

		int statusIconResId;

		// Set presence indicator icon
		if(mode == PresenceMode.offline.ordinal())
			statusIconResId = R.drawable.status_off;
		else if(mode  == PresenceMode.away.ordinal() || 
				mode  == PresenceMode.xa.ordinal() )
			statusIconResId = R.drawable.status_iddle;
		else if(mode == PresenceMode.dnd.ordinal())
			statusIconResId = R.drawable.status_away;
		else statusIconResId = R.drawable.status_on;

		return statusIconResId;    	
	}

	/**
	 * Load file thumbnail 
	 */
	public static Bitmap loadFileThumbnail(Activity act, String filePath){

		Bitmap thumbImage = null;
		// Pixel length of the thumbnail's longer side; the shorter side is scaled so the aspect
		// ratio is kept.
		int imgSize = 170;

		try{

			File file = new File(filePath);
			Uri uri = Uri.fromFile(file);
			Bitmap galleryImage = MediaStore.Images.Media.getBitmap(act.getContentResolver(), uri);

			int bitmapHeight = 0;
			int bitmapWidth = 0;

			// Calculate thumbnail size
			if(galleryImage.getHeight() >= galleryImage.getWidth()){
				bitmapHeight = imgSize;
				bitmapWidth = (int)(galleryImage.getWidth()*(float)bitmapHeight/galleryImage.getHeight());
			}
			else{
				// Landscape images fix the width: 800 by 400 gives width 170 and height 85; the
				// int cast truncates any fraction.
				bitmapWidth = imgSize;
				bitmapHeight = (int)(galleryImage.getHeight()*(float)bitmapWidth/galleryImage.getWidth());
			}

			// Create thumbnail			
			thumbImage = ThumbnailUtils.extractThumbnail(galleryImage, bitmapWidth, bitmapHeight);

		}catch(IOException e){
			// Only IOException is caught here; after it is logged the method returns null.
			Log.e("MessengerUtils","getFileTransferBItmapForApi_19Later",e);	
		}

		return thumbImage;
	}

	/**
	 * Load avatar thumbnail for the given jid 
	 */
	public static Bitmap loadAvatarThumbnail(Context context, String jid) {

		String uri;
		Bitmap sourceImage;

		// Cuts everything from the first slash on, so "user@host/phone" becomes "user@host" before
		// it becomes the last segment of the provider URI.
		if(jid.indexOf("/") >= 0)
			jid = jid.substring(0, jid.indexOf("/"));

		try{
			uri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + jid;
			Bitmap originalImage = null;

			if(!StringUtils.isBlank(uri)){

				originalImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));

				if(originalImage != null){

					// Create thumbnail	
					float density = MessengerUtils.getScreenDensity(context);
					// A 47 dp square, so density 1.5 gives 70 px per side.
					int size = (int)(47f*density);					
					sourceImage = ThumbnailUtils.extractThumbnail(originalImage, size, size);
					// The full-size bitmap is released once the square thumbnail exists, so the
					// caller owns only the returned bitmap.
					originalImage.recycle();

					return sourceImage;
				}
			}

		}catch(FileNotFoundException e){   	
			// A missing avatar quietly yields null; any other failure is logged and also yields
			// null.
			return null;
		}
		catch (Exception e) {
			Log.e("Example Chat",e.getMessage());			
		}

		return null;
	}

	/**
	 * Replaces spans of a specific type by using a converter
	 * @param source The source Spanned
	 * @param from The type of span to replace
	 * @param converter The {@code SpanConverter} to use. 
	 * @return a copy of the source Spanned with the spans replaced
	 */
	private static Spannable replaceSpans(Spanned source, Class from, SpanConverter converter) {

		// Working on a new SpannableString leaves the source untouched, so read-only Spanned input
		// is accepted.
		Spannable replacement = new SpannableString(source);
		CharacterStyle[] spanList = (CharacterStyle[]) replacement.getSpans(0, replacement.length(), from);

		for(CharacterStyle span : spanList) {
			// Range and flags must be read before removeSpan, because a removed span no longer
			// reports its position; the new span then takes the same range and flags.
			int spanStart = replacement.getSpanStart(span);
			int spanEnd = replacement.getSpanEnd(span);
			int spanFlags = replacement.getSpanFlags(span);
			replacement.removeSpan(span);
			replacement.setSpan(converter.convert(span), spanStart,	spanEnd, spanFlags);
		}

		return replacement;  
	}

	public static Spanned replaceUrlSpans(Spanned source) {
		// Each URLSpan becomes a CustomSpan with the same URL, so taps go through
		// CustomSpan.onClick.
		return replaceSpans(source, URLSpan.class, new UrlSpanConverter());
	}

	public static String stripParagraphTags(String text){

		String htmlMessage = null;
		String startParTag,endParTag;

		try{

			// Remove paragraph tags
			startParTag = "<p>";
			endParTag = "</p>";
			// Null or whitespace input becomes "" here, so the checks below never see null.
			htmlMessage = StringUtils.trimToEmpty(text);

			if (htmlMessage.startsWith(startParTag)){

				// First remove opening tag
				htmlMessage = htmlMessage.replaceFirst(startParTag, "");

				// Remove the closing tag
				int index = htmlMessage.lastIndexOf(endParTag);
				// Cuts at the last closing tag, so "<p>a</p><p>b</p>" becomes "a</p><p>b".
				if(index != -1)
					htmlMessage = htmlMessage.substring(0,index);
			}
			else if (htmlMessage.startsWith("<p")){

				// First remove opening tag
				int startIndex,endIndex;
				// Handles an opening tag with attributes: for "<p class=x>hi</p>" the '>' is at
				// index 10, leaving "hi</p>" and then "hi". Without a '>' the trimmed text is
				// returned as is.
				startIndex = htmlMessage.indexOf(">", 2);

				if(startIndex != -1){
					htmlMessage = htmlMessage.substring(startIndex + 1);

					// Remove the closing tag 
					endIndex = htmlMessage.lastIndexOf(endParTag);
					if(endIndex != -1)
						htmlMessage = htmlMessage.substring(0,endIndex);

				}
			}   		
		}catch(Exception e){
			// Fall back to the original text if trimming failed
			if(htmlMessage == null)
				return text;
		}  	   	

		return htmlMessage;
	}

	/**
	 * Set avatar thumbnail on the given image view 
	 */
	public static void setAvatar(Activity act, ImageView avatarImg, String avatar) {

		Bitmap sourceImage;
		// An activity of any other type leaves cacheType at 0, and nothing is cached.
		final int MESSENGER_MANAGER_CACHE_ID = 1;
		final int MAIL_MANAGER_CACHE_ID = 3;
		int cacheType = 0;

		try{

			if(act instanceof MessengerManagerActivity)
				cacheType = MESSENGER_MANAGER_CACHE_ID;
			else if(act instanceof MailManagerActivity)
				cacheType = MAIL_MANAGER_CACHE_ID;

			// The parent must be a LinearLayout, or the ClassCastException is only logged. The
			// border starts plain and switches to gray only once a real avatar loads.
			LinearLayout parent = (LinearLayout)avatarImg.getParent();
			parent.setBackgroundResource(R.drawable.avatar_border);

			// The old bitmap is recycled and then cleared from the view, so the view never draws a
			// recycled bitmap.
			if(avatarImg.getDrawable() instanceof BitmapDrawable){

				Bitmap sourceBitmap = ((BitmapDrawable)avatarImg.getDrawable()).getBitmap();

				if(sourceBitmap != null){
					sourceBitmap.recycle();
					avatarImg.setImageBitmap(null);
					avatarImg.setImageDrawable(null);
				}
			}

			if(!StringUtils.isBlank(avatar)){

				// Here avatar is a full URI string, not an id that gets turned into a provider
				// URI.
				Bitmap originalImage = MediaStore.Images.Media.getBitmap(act.getContentResolver(), Uri.parse(avatar));

				if(originalImage != null){

					// Create thumbnail				
					sourceImage = ThumbnailUtils.extractThumbnail(originalImage, (int)(47*MessengerUtils.getScreenDensity(act)), (int)(47*MessengerUtils.getScreenDensity(act)));				
					avatarImg.setImageBitmap(sourceImage); 
					parent.setBackgroundResource(R.drawable.avatar_border_gray);
					
					// Add to cache
					if(cacheType != 0)
						BitmapCache.addBitmap(cacheType, sourceImage);
					
					// Only the scaled copy stays in the view and cache; the full-size source is
					// freed.
					originalImage.recycle();

				}else{
					// A null bitmap from the resolver falls back to the default icon and keeps the
					// plain border.
					sourceImage = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
					avatarImg.setImageBitmap(sourceImage);
										
					// Add to cache
					if(cacheType != 0)
						BitmapCache.addBitmap(cacheType, sourceImage);
				}
			}else{
				sourceImage = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
				avatarImg.setImageBitmap(sourceImage);
				
				// Add to cache
				if(cacheType != 0)
					BitmapCache.addBitmap(cacheType, sourceImage);
			}

		}catch(FileNotFoundException e){
			
			// A missing avatar file shows the default icon. Any other exception is only logged,
			// and the view may stay empty, since its old bitmap was already cleared.
			sourceImage = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
			avatarImg.setImageBitmap(sourceImage);
			
			// Add to cache
			if(cacheType != 0)
				BitmapCache.addBitmap(cacheType, sourceImage);
		}
		catch (Exception e) {
			Log.e("Example Chat",e.getMessage());			
		}   	
	}
	
	/**
	 * Set avatar bitmap on the given image view 
	 */
	public static void setAvatarBitmap(Activity act, ImageView avatarImg, String avatarUri, Bitmap avatarBmp) {
		
		final int MESSENGER_MANAGER_CACHE_ID = 1;
		final int MAIL_MANAGER_CACHE_ID = 3;
		int cacheType = 0;
		
		// Unlike setAvatar, this neither scales the bitmap nor recycles the view's previous one.
		try{
			
			if(act instanceof MessengerManagerActivity)
				cacheType = MESSENGER_MANAGER_CACHE_ID;
			else if(act instanceof MailManagerActivity)
				cacheType = MAIL_MANAGER_CACHE_ID;			
			
			LinearLayout parent = (LinearLayout)avatarImg.getParent();			
			parent.setBackgroundResource(R.drawable.avatar_border);
			
			if(!StringUtils.isBlank(avatarUri)){
				
				// A preloaded bitmap skips the resolver and is shown at its own size. With a blank
				// URI the default icon is used even when a bitmap is passed.
				if(avatarBmp == null)
					avatarBmp = MediaStore.Images.Media.getBitmap(act.getContentResolver(), Uri.parse(avatarUri));
				
				if(avatarBmp != null){					
					avatarImg.setImageBitmap(avatarBmp);
					parent.setBackgroundResource(R.drawable.avatar_border_gray);				
					// Add to cache
					if(cacheType != 0)
						BitmapCache.addBitmap(cacheType, avatarBmp);			
				}
				else{					
					Bitmap defBmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
					avatarImg.setImageBitmap(defBmp);					
					// Add to cache
					if(cacheType != 0)
						BitmapCache.addBitmap(cacheType, defBmp);
				}
				
			}else{				
				Bitmap defBmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
				avatarImg.setImageBitmap(defBmp);				
				// Add to cache
				if(cacheType != 0)
					BitmapCache.addBitmap(cacheType, defBmp);
			}

		}catch(FileNotFoundException e){
			
			Bitmap defBmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.icon_avatar);
			avatarImg.setImageBitmap(defBmp);
			
			// Add to cache
			if(cacheType != 0)
				BitmapCache.addBitmap(cacheType, defBmp);			

		}
		catch (Exception e) {			
			Log.e("Example Chat",e.getMessage());			
		}
	}

	/**
	 * Save transfer progress 
	 */
	public static void saveTransferProgress(Context context, String msgId, String value){
		// Same preference file as getTransferProgress, clearTransferProgress and
		// removeTransferEntry; commit writes synchronously.
		SharedPreferences sharedPrefs = context.getSharedPreferences("file_transfer_progress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(msgId, value);
		editor.commit();
	}

	/**
	 * Get thumbnail from media store
	 */
	public static Bitmap getMediaThumbnail(Activity activity, String path){
		
        Bitmap thumb = null;
        int imgSize = 170;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // op collects the decoded thumbnail's outWidth and outHeight, which the sizing below uses
        // first.
        Bitmap tempThumb = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), getMediaIdForPath(activity, path), MediaStore.Images.Thumbnails.MINI_KIND, op);
        if(tempThumb != null){
	    
        	int desiredWidth = 0, desiredHeight = 0;
        	
			if(op.outHeight >= op.outWidth){ 		
				desiredHeight = imgSize;			
				desiredWidth = (int)(op.outWidth*(float)desiredHeight/op.outHeight);				 		
		 	}
		 	else{		 		
		 		desiredWidth = imgSize;			
		 		desiredHeight = (int)(op.outHeight*(float)desiredWidth/op.outWidth);
		 	}
			
			// If op has no usable size, such as 0 by 0, the width becomes (int)NaN = 0, and the
			// branch below sizes from the bitmap itself.
			if(desiredHeight > 0 && desiredWidth > 0){ 				
				// Passing false turns off filtering, so scaling is nearest-neighbour.
				thumb = Bitmap.createScaledBitmap(tempThumb,desiredWidth, desiredHeight, false);
				tempThumb.recycle();			
			}
			else{

				int bitmapHeight = 0;
				int bitmapWidth = 0;
	
				// Calculate thumbnail size
				if(tempThumb.getHeight() >= tempThumb.getWidth()){
					bitmapHeight = imgSize;
					bitmapWidth = (int)(tempThumb.getWidth()*(float)bitmapHeight/tempThumb.getHeight());
				}
				else{
					bitmapWidth = imgSize;
					bitmapHeight = (int)(tempThumb.getHeight()*(float)bitmapWidth/tempThumb.getWidth());
				}
	
				// Create thumbnail
				thumb = Bitmap.createScaledBitmap(tempThumb, bitmapWidth, bitmapHeight, false);
				tempThumb.recycle();			
			}
        }
              
        return thumb;
    }

	/**
	 * Load avatar for the given jid 
	 */
	public static Bitmap loadAvatar(Context context, String jid) {

		String uri;

		// Same slash stripping as loadAvatarThumbnail, but the full-size bitmap is returned
		// unscaled and the caller owns it.
		if(jid.indexOf("/") >= 0)
			jid = jid.substring(0, jid.indexOf("/"));

		try{
			uri = "content://com.zalvitec.mobile.messenger.provider.Avatar/zalvitec.db/" + jid;
			Bitmap originalImage = null;

			if(uri != null){
				originalImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));
				return originalImage;

			}else
				return null;	

		}catch(FileNotFoundException e){ 			 
		}
		catch (Exception e) {
			Log.e("Example Chat",e.getMessage());			
		}
		return null;
	}

	/**
	 * Remove transfer entry 
	 */
	public static void removeTransferEntry(Context context, String list, String msgId){

		SharedPreferences sharedPrefs = context.getSharedPreferences("file_transfer_progress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		String[] temp;
		// The value under key list is a comma-separated list of "msgId:progress" entries; removing
		// "a" from "a:10,b:50" stores "b:50".
		String lst = sharedPrefs.getString(list, "");
		String delimiter = ",";

		if(!StringUtils.isBlank(lst)){
			// Create temp list
			temp = lst.split(delimiter);
			StringBuffer tempLst = new StringBuffer();

			// Search for entry to be deleted
			for(String progress : temp){
				// Each entry must contain ':'; without one indexOf returns -1 and substring
				// throws.
				if(progress.substring(0, progress.indexOf(":")).equals(msgId)){
					// do nothing
				}else{
					// The comma goes in only after a kept entry, so there is no leading separator;
					// if every entry is removed, "" is stored.
					if(!StringUtils.isBlank(tempLst.toString())){
						tempLst.append(",");
					}
					tempLst.append(progress);
				}
			}

			// Save updated list
			editor.putString(list, tempLst.toString());
			editor.commit();
		}
	}

	public static int getFileIconResId(Activity act, String filePath){

		StringBuilder iconName = new StringBuilder();
		String fileExtension;
		int iconResId;
		int pos;
		Resources resources = act.getResources();

		iconResId = 0;

		if(!StringUtils.isBlank(filePath)){

			// The part after the last dot, lower-cased, names drawable icon_<ext>: "Report.PDF"
			// looks up icon_pdf. With no dot, icon_unknown is used.
			if(filePath.lastIndexOf(".") != -1){
				pos = filePath.lastIndexOf(".")+1;
				fileExtension = filePath.substring(pos);
			}else
				fileExtension = "unknown";

			iconName.append("icon_");
			iconName.append(fileExtension.toLowerCase());    		

			iconResId = resources.getIdentifier(iconName.toString(), "drawable", act.getPackageName());
		}

		// getIdentifier returns 0 for a missing drawable, so unknown extensions and blank paths
		// fall back to icon_unknown.
		if(iconResId == 0)
			iconResId = resources.getIdentifier("icon_unknown", "drawable", act.getPackageName());
		
		return iconResId;

	}

	/**
	 * Clear transfer progress 
	 */
	public static void clearTransferProgress(Context context, String msgId){
		SharedPreferences sharedPrefs = context.getSharedPreferences("file_transfer_progress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(msgId);
		editor.commit();
	}

	/**
	 * Get media id for specified file path
	 */
	public static long getMediaIdForPath(Activity activity, String filePath) {

		Cursor cursor;
		String storageState;
		Uri contentUri;
		long mediaId;
		int idIndex;

		mediaId = 0;

		try{
			storageState = Environment.getExternalStorageState();
			// When external storage is not mounted, the result stays 0.
			if(storageState.equals(Environment.MEDIA_MOUNTED)) {				

				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				// Matches the DATA column against the exact path and takes the first row's _ID;
				// any exception is logged and leaves 0.
				cursor = activity.getContentResolver().query(contentUri, new String[]{ MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA+"=?",new String[] { filePath }, "");

				if(cursor.moveToFirst()){					
					idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					if(idIndex != -1)
						mediaId = cursor.getLong(idIndex);
				}			
				cursor.close();
			}

		}catch(Exception e){
			Log.e(logTag, "", e);
		}		

		return mediaId;
	}


	/**
	 * Return transfer progress for specified message id 
	 */
	public static String getTransferProgress(Context context, String msgId){
		SharedPreferences sharedPrefs = context.getSharedPreferences("file_transfer_progress", Context.MODE_PRIVATE);
		// Returns "" when nothing is stored for msgId.
		return sharedPrefs.getString(msgId, "");
	}

	public static class CustomSpan extends URLSpan {
		
		public CustomSpan(String url) {
			super(url);			
		}

		@Override
		public void onClick(View widget) {
			try {	
				
				Uri uri;
				Context context;
				String URL = getURL();
								
				// Revert the encoded url				
				URL = URL.replace("exurl:", "").replaceAll("ddr_ea4cfbc3", "ExampleBox-i")
							.replaceAll("dcr_ea4cfbc4", "ExampleBox-i").replaceAll("dre_ea4cfbc5", "ExampleBox-i");
				
				uri = Uri.parse((URL.indexOf("http://") >= 0 || URL.indexOf("https://") >= 0)? URL:"http://" + URL);
				context = widget.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Tags the intent with this app's package name as the browser application id.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
				context.startActivity(intent);
			} catch (Exception e) {
				// Failures such as having no app to handle the intent are logged, and the tap does
				// nothing.
				Log.e("","",e);
			}
		}
	}
}
