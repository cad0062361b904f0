/*
 * Backs a photo-picker grid. Each cell's PhotoItem holder records its position, media id and uri,
 * and is put on a LinkedBlockingQueue that a ThumbnailLoader thread is created with. Only the
 * three-argument constructor creates that queue and starts the thread, and stopLoader interrupts
 * it. On each bind the checkbox and the border selection follow ImageInfo.isChecked. toggleCheck
 * flips them from the view's current state and reports the new state to PhotoManagerActivity.
 */
package com.zalvitec.mobile.mail.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.messenger.ImageInfo;
import com.zalvitec.mobile.messenger.PhotoManagerActivity;
import com.zalvitec.mobile.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Grid adapter for picking photos.
 */
public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Used to inflate cells and cast to PhotoManagerActivity when a check is toggled.
     */
    BaseActivity activity;

    private List images = new ArrayList();

    /**
     * Mode 2 hides the checkboxes; any other value shows them.
     */
    private int mode;

    /**
     * Holders waiting for thumbnails; created only in startLoader.
     */
    private LinkedBlockingQueue loadQueue;

    private ThumbnailLoader worker;

    /**
     * @param activity
     * @param images
     */
    public PhotoGridAdapter(BaseActivity activity, List images) {
        super();
        this.activity = activity;
        this.images = images;
    }

    /**
     * @param activity
     * @param images
     * @param mode
     */
    public PhotoGridAdapter(BaseActivity activity, List images, int mode) {
        // Calls the two-argument constructor first, so activity and images are set before the
        // loader thread starts.
        this(activity, images);
        this.mode = mode;
        startLoader();
    }

    private void startLoader() {
        this.loadQueue = new LinkedBlockingQueue();
        worker = new ThumbnailLoader(this, loadQueue);
        worker.start();
    }

    /** Ends the thumbnail thread; the activity calls this when it is destroyed. */
    public void stopLoader() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * Casts the list entry; an index outside the list makes List.get throw.
     */
    public ImageInfo getImage(int position) {
        return (ImageInfo) images.get(position);
    }

    public void bindImage(int position, PhotoItem holder) {
        try {
            if (holder != null) {
                // Position is written first because a recycled holder may already be in the queue
                // under its previous row.
                holder.position = position;
                ImageInfo image = getImage(position);
                holder.checkBox.setChecked(image.isChecked());
                holder.layout.setSelected(image.isChecked());

                if (getImage(position).getPath() != null) {
                    holder.mediaId = getImage(position).getId();
                    holder.uri = getImage(position).getUri();
                    // On every bind the thumbnail view is hidden and resized to the square
                    // AppConfig.thumbnailSize with zero margins.
                    holder.thumbnailView.setVisibility(View.GONE);
                    holder.thumbnailView.getLayoutParams().width = com.zalvitec.mobile.database.AppConfig.thumbnailSize;
                    holder.thumbnailView.getLayoutParams().height = com.zalvitec.mobile.database.AppConfig.thumbnailSize;
                    ((RelativeLayout.LayoutParams) holder.thumbnailView
                            .getLayoutParams()).setMargins(0, 0, 0, 0);

                    // A holder already in the queue is not added again; its fields were just
                    // updated, so the queued entry serves the new row. The queue has no capacity
                    // limit, so put does not block.
                    if (!this.loadQueue.contains(holder))
                        this.loadQueue.put(holder);
                }
                // mode 2 hides the checkbox
                if (this.mode == 2)
                    holder.checkBox.setVisibility(View.GONE);
                else
                    holder.checkBox.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding is logged with an empty tag and message, and the cell
            // stays as it is.
            Log.e("", "", e);
        }
    }

    /**
     * Reads the current state from the view's checkbox, not from ImageInfo, and flips it; the
     * activity then gets the position and the new checked value.
     */
    public void toggleCheck(View v, int position) {
        RelativeLayout layout = (RelativeLayout) v
                .findViewById(R.id.grid_border);
        CheckBox checkBox = (CheckBox) v
                .findViewById(R.id.mail_grid_item_checkbox);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            layout.setSelected(false);
        } else {
            checkBox.setChecked(true);
            layout.setSelected(true);
        }
        ((PhotoManagerActivity) activity).toggleImage(position, checkBox
                .isChecked());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long start = System.currentTimeMillis();
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.photo_grip_view_item, parent, false);
        }
        // The holder is created once per inflated cell and kept in the view tag; it also handles
        // that cell's checkbox clicks.
        PhotoItem holder = (PhotoItem) convertView.getTag();
        if (holder == null) {
            holder = new PhotoItem(this);
            holder.thumbnailView = (ImageView) convertView
                    .findViewById(R.id.mail_grid_item_image);
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.grid_border);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.mail_grid_item_checkbox);
            holder.checkBox.setOnClickListener(holder);
            convertView.setTag(holder);
        }
        bindImage(position, holder);
        return convertView;
    }

}
