/*
 * Grid of photos opened in one of two ways. In the first, the photos come from a gallery bucket,
 * read from MediaStore by bucket_id. In the second, they are the media of a chat, read from
 * ChatProvider by room or jid. The path extra decides the mode. A non-blank path enables checkbox
 * selection, a counter title and a send button. In that mode checkedStates runs parallel to
 * images, and sendSelected passes the chosen paths to the chat screen. A blank path shows a plain
 * count with no send button.
 */
package com.zalvitec.mobile.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.messenger.BucketInfo;
import com.zalvitec.mobile.bizbean.messenger.ImageInfo;
import com.zalvitec.mobile.chatui.PhotoListener;
import com.zalvitec.mobile.mail.adapter.PhotoGridAdapter;
import com.zalvitec.mobile.messenger.data.ChatProvider;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhotoManagerActivity extends BaseActivity {
  private PhotoGridAdapter adapter;
  /**
   * ImageInfo items in display order; positions match the grid and checkedStates.
   */
  private List             images;
  private GridView         gridView;
  private String           path, jid, roomName;
  private PhotoListener    clickListener;
  /**
   * One Integer per image, 1 when checked and 0 otherwise. It is filled only in the selection
   * mode.
   */
  private List             checkedStates;
  private int              checkedCount;
  public static boolean    configChanged;
  /**
   * 0 means no bucket was given, so images come from the chat media store instead.
   */
  private int bucketId = 0;

  public PhotoManagerActivity() {
    checkedStates = new ArrayList();
  }

  /**
   * Gallery entry: passes the folder path and bucket id, which selects the MediaStore query and
   * the selection mode.
   */
  public static void startWithBucket(final Context context,final String path, final BucketInfo bucket) {
    Intent intent = new Intent(context, PhotoManagerActivity.class);
    intent.putExtra("path", path);
    intent.putExtra("bucket_id", bucket.getBuckeId());
    context.startActivity(intent);
  }

  /**
   * Chat entry: CLEAR_TOP brings an existing instance to the top instead of stacking another.
   */
  public static void startForChat(final Context context,final String jid, final String roomName, final String path) {
    Intent intent = new Intent(context, PhotoManagerActivity.class);
    intent.putExtra("path", path);
    intent.putExtra("jid", jid);
    intent.putExtra("roomName", roomName);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Returns the "path" column of each chat media row. A non-blank roomName takes precedence over
   * jid. No rows gives an empty array.
   */
  private String[] loadPaths(final String jid, final String roomName) {
    final List list = new ArrayList();
    Cursor cursor = null;
    if (!StringUtils.isBlank(roomName)) {
      cursor = getContentResolver().query(ChatProvider.MEDIA_CONTENT_URI, null, "group_chat=?", new String[] { roomName }, null);
    } else {
      cursor = getContentResolver().query(ChatProvider.MEDIA_CONTENT_URI, null, "jid=?", new String[] { jid }, null);
    }
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      list.add(cursor.getString(cursor.getColumnIndex("path")));
      cursor.moveToNext();
    }
    cursor.close();
    final String[] paths = new String[list.size()];
    list.toArray(paths);
    return paths;
  }

  /**
   * Precondition: initCheckedStates has run, or set() on the empty list throws. The count moves by
   * one per call, so toggling the same position twice the same way skews it.
   */
  public void toggleImage(final int position, final boolean checked) {
    if (checked) {
      ++checkedCount;
      checkedStates.set(position, Integer.valueOf(1));
      ((ImageInfo) images.get(position)).setChecked(true);
    } else {
      --checkedCount;
      checkedStates.set(position, Integer.valueOf(0));
      ((ImageInfo) images.get(position)).setChecked(false);
    }
    final TextView tv = (TextView) findViewById(R.id.photo_text_view);
    // The title is the last path segment. "/sdcard/DCIM/Camera/".split("/") drops the trailing
    // empty string, giving "Camera", so the title reads "Camera (2/10)".
    final String[] arr = path.split("/");
    tv.setText(arr[arr.length - 1] + " (" + checkedCount + "/" + images.size() + ")");
  }

  /**
   * Landscape gets 6 columns and portrait 3, matching onCreate.
   */
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    configChanged = true;
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      gridView.setNumColumns(6);
    } else {
      gridView.setNumColumns(3);
    }
  }

  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_grib_view);
    Intent intent = getIntent();
    path = intent.getStringExtra("path");
    jid = intent.getStringExtra("jid");
    roomName = intent.getStringExtra("roomName");
    bucketId = intent.getIntExtra("bucket_id", 0);
    images = new ArrayList();
    // Images are loaded before the adapter and the selection list, which are both sized from them.
    loadImages();
    gridView = (GridView) findViewById(R.id.grib_view);
    setupMenuBar();
    onSetup();
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      gridView.setNumColumns(6);
    } else {
      gridView.setNumColumns(3);
    }
    LinearLayout back_ll = (LinearLayout) findViewById(R.id.back_ll);
    TextView tv = (TextView) findViewById(R.id.photo_text_view);
    Button send_btn = (Button) findViewById(R.id.send_btn);
    int type;
    // Type 2 is the view-only mode for a blank path. Type 1 selects and sends, and it needs
    // initCheckedStates for toggleImage.
    if (StringUtils.isBlank(path)) {
      type = 2;
      tv.setText(getString(R.string.photo_title, String.valueOf(images.size())));
      send_btn.setVisibility(View.GONE);
    } else {
      type = 1;
      String[] arr = path.split("/");
      tv.setText(arr[arr.length - 1] + " (0/" + images.size() + ")");
      send_btn.setVisibility(View.VISIBLE);
      initCheckedStates();
    }
    // A single PhotoListener handles item taps, send and back, with behaviour chosen by type.
    clickListener = new PhotoListener(this, type);
    send_btn.setOnClickListener(clickListener);
    adapter = new PhotoGridAdapter(this, images, type);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(clickListener);
    back_ll.setOnClickListener(clickListener);
  }

  /**
   * Stops the thumbnail thread and clears the bitmap cache before the views are recycled and the
   * activity is torn down.
   */
  protected void onDestroy() {
    if (adapter != null) {
      adapter.stopLoader();
    }
    BitmapCache.clearBitmaps(6);
    recycleView(findViewById(R.id.photo_grib_view));
    super.onDestroy();
  }

  public void loadImages() {

    long start = System.currentTimeMillis();
    // Bucket images come newest first by DATE_TAKEN. Each id and file Uri is read from the same
    // row.
    if (bucketId != 0) {
      Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, MediaStore.Images.Media.BUCKET_ID + "=?",
              new String[] { String.valueOf(bucketId) }, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
      cursor.moveToFirst();
      int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      while(!cursor.isAfterLast()) {
        ImageInfo image = new ImageInfo();
        String imagePath = cursor.getString(dataColumn);
        image.setPath(imagePath);
        image.setId(cursor.getInt(idColumn));
        image.setUri(Uri.fromFile(new File(imagePath)));
        images.add(image);
        cursor.moveToNext();
      }
      cursor.close();
    } else {
      // Chat media ids are looked up per path through MessengerUtils.
      String[] paths = loadPaths(jid, roomName);
      File sd = null;
      if (paths != null && paths.length > 0) {
        for (String filePath : paths) {
          ImageInfo image = new ImageInfo();

          if (sd != null) filePath = sd.getAbsolutePath() + "/" + filePath;

          image.setPath(filePath);
          image.setId((int) MessengerUtils.getMediaIdForPath(this, filePath));
          image.setUri(Uri.fromFile(new File(filePath)));
          images.add(image);
        }
      }


    }
    long end = System.currentTimeMillis();

    Log.i("getPathList", "time load: " + (end - start) + "ms");

  }

  public String getJid() {
    return jid;
  }

  public String getRoomName() {
    return roomName;
  }

  /**
   * Appends one 0 per loaded image, so it must follow loadImages and run once.
   */
  public void initCheckedStates() {
    for (int i = 0; i < images.size(); i++) {
      checkedStates.add(Integer.valueOf(0));
    }
  }

  /**
   * Joins the checked paths in grid order with commas. For example, checked positions 0 and 2 give
   * "a.jpg,c.jpg", and none gives "".
   */
  public void sendSelected() {

    String pathImages = "";
    for (int i = 0; i < checkedStates.size(); i++) {
      if (((Integer) checkedStates.get(i)).intValue() == 1) {
        if (StringUtils.isBlank(pathImages)) {
          pathImages += ((ImageInfo) images.get(i)).getPath();
        } else {
          pathImages += ("," + ((ImageInfo) images.get(i)).getPath());
        }
      }
    }
    Intent intent = new Intent();
    intent.putExtra("path_images_send", pathImages);

    // Hands the list to the chat screen as the path_images_send extra, with empty second and third
    // arguments, then closes this screen.
    MessengerManagerActivity.startWithSharedRoom(this, intent, "", "");
    PhotoManagerActivity.this.finish();
  }
}
