/*
 * Builds a small thumbnail for an image attachment off the UI thread and shows it in its
 * attachment item view. The background step asks the hosting mail detail or compose activity to
 * download or open the attachment, then refreshes the item view. If the item still belongs to the
 * activity's current message and the file is an image, it decodes the file and scales it down.
 * onPostExecute sets any non-null thumbnail on the view. Empty files and decode failures are
 * retried after a one-second pause, sharing one counter.
 */
package com.zalvitec.mobile.mail.action;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.control.AttachmentItemView;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.utils.ImageUtils;

/**
 * Thumbnail Task
 */
public class ThumbnailLoadTask extends CompatAsyncTask {

    /**
     * Empty-file and decode failures share retryCount, so at most five extra attempts happen in
     * total. Each follows a one-second sleep, adding about five seconds at worst.
     */
    private int maxRetries = 5;

    private int retryCount = 0;

    private AttachmentItemView imageCache;

    private AttachmentInfo attachment;

    private BaseActivity activity;

    public ThumbnailLoadTask(AttachmentItemView imageCache,
            ImageView imageView, BaseActivity activity,
            AttachmentInfo attachment) {
        this.activity = activity;
        this.attachment = attachment;
        this.imageCache = imageCache;
    }

    protected Bitmap loadThumbnail(Integer... params) {
        try {
            if (activity instanceof MailViewDetailActivity
                    || activity instanceof MailComposeActivity) {

                // Each retry reruns this whole method, so the download or open request is repeated
                // on every attempt.
                if (activity instanceof MailViewDetailActivity) {
                    ((MailViewDetailActivity) activity).downloadAttachment(attachment);
                } else if (activity instanceof MailComposeActivity) {
                    ((MailComposeActivity) activity).openAttachment(attachment);
                }
                imageCache.updateInfo(attachment);
                if (attachment.getUri() != null) {
                    String mailUid = null;
                    if (activity instanceof MailViewDetailActivity) {
                        mailUid = ((MailViewDetailActivity) activity).messageUid;
                    } else if (activity instanceof MailComposeActivity) {
                        mailUid = ((MailComposeActivity) activity).mailUid;
                    }
                    // A thumbnail is only produced when the view's ownerId matches the uid of the
                    // message the activity shows. Otherwise null is returned and nothing is drawn.
                    if (mailUid != null
                            && mailUid.equals(imageCache.ownerId)) {
                        if (ImageUtils.isImageFile(attachment.getFileName())) {
                            // A zero-length file is treated as not yet written. The method sleeps
                            // and calls itself again until the counter reaches maxRetries, then
                            // gives up with null.
                            if (attachment.getFile().length() == 0) {
                                if (retryCount < maxRetries) {
                                    retryCount++;
                                    Thread.sleep(1000);
                                    return loadThumbnail();
                                } else {
                                    return null;
                                }
                            }
                            try {
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(
                                        activity.getContentResolver(),
                                        attachment.getUri());
                                // Side length in pixels scales with screen density: density 2.0
                                // gives a 100 by 100 square, which extractThumbnail center-crops
                                // to.
                                int size = (int) (activity.getDensity() * 50);
                                Bitmap thumbBmp = ThumbnailUtils
                                        .extractThumbnail(bmp, size, size);
                                // The full-size bitmap is recycled at once, since only the
                                // thumbnail is returned.
                                bmp.recycle();
                                return thumbBmp;
                            } catch (Exception ex) {
                                if (retryCount < maxRetries) {
                                    retryCount++;
                                    Thread.sleep(1000);
                                    return loadThumbnail();
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Dubu Mail Detail", e.getMessage(), e);
        }
        return null;
    }

    protected void showThumbnail(Bitmap thumb) {
        // Runs on the UI thread. A null thumbnail leaves the view as it is.
        if (thumb != null) {
            imageCache.setThumbnail(thumb, attachment);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadThumbnail((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showThumbnail((Bitmap) result);
    }
}
