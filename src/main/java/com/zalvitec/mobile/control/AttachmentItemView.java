/*
 * Builds and drives one attachment row inside a mail screen: it inflates the row into a container,
 * shows the name, size and a thumbnail, and handles taps on the thumbnail, delete and download
 * buttons. Thumbnails come either straight from the attachment's content Uri or from a
 * ThumbnailLoadTask given this view, and setThumbnail accepts a loaded bitmap. Downloads choose a
 * path on external storage and either reuse an existing file or start an AttachmentDownloadTask,
 * which calls back finishDownload and openDownloadedFile. The mode, saving flag, target file and
 * shared AttachmentInfo decide what those callbacks do, so they must be set before a download
 * starts.
 */
package com.zalvitec.mobile.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.mobile.DubuApplication;
import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.activity.mail.MailComposeActivity;
import com.zalvitec.mobile.activity.mail.MailViewDetailActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.mail.action.ThumbnailLoadTask;
import com.zalvitec.mobile.net.OffsetUtils;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.utils.ImageUtils;
import com.zalvitec.mobile.utils.MimeTypeUtils;
import com.zalvitec.mobile.utils.TextHelper;
import com.zalvitec.mobile.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class AttachmentItemView implements View.OnClickListener {

    /**
     * At most one download task per row; download replaces it only after it has finished, so
     * repeated taps reuse the running one.
     */
    private AttachmentDownloadTask downloadTask;

    /**
     * Created on first use by showProgressDialog and reused afterwards; finishDownload dismisses
     * it when not saving.
     */
    private ProgressDialog progressDialog = null;

    private ImageView thumbnailView;

    private ImageView loadingView;

    private TextView filenameView;

    private Button deleteButton;

    private View itemView;
    
    private boolean hasUri = false;
    
    private boolean storageChecked = false;

    /**
     * Uid of the mail the row was built for; setThumbnail shows a bitmap only while the activity's
     * current uid still equals it.
     */
    public String ownerId;

    AttachmentInfo info;

    BaseActivity activity;
    
    private ViewGroup container;

    /**
     * Local target of the last download call; finishDownload uploads it in mode 2 and
     * openDownloadedFile shows its path when saving.
     */
    private File file;

    /**
     * True when the last download call passed asynch; it makes finishDownload report to the
     * activity instead of dismissing the dialog.
     */
    private boolean saving = false;
    
    // 0: composing, 1: viewing, 2: downloads on open
    private int mode = 0;
    
    /**
     * Set by the download task on completion and by the download methods when the target file
     * already exists.
     */
    boolean downloaded = false;
    
    private TextView sizeView;
    
    /**
     * Although info is null-checked here, the name and size reads below dereference it, so callers
     * must pass a non-null info.
     */
    public AttachmentItemView(int layout, BaseActivity activity, ViewGroup container, AttachmentInfo info) {
        super();
       this.container = container;
        this.info = info;
        if (this.info != null) {
            file = info.getFile();
        }
        this.activity = activity;
        if (activity instanceof MailComposeActivity) {
            mode = 0;
        } else {
            mode = 1;
        }
        itemView = activity.getLayoutInflater().inflate(layout, container, false);
        container.addView(itemView);
        
        if (this.activity instanceof MailViewDetailActivity) {
			ownerId = ((MailViewDetailActivity) this.activity).getMessageUid();
		}
		else if (this.activity instanceof MailComposeActivity) {
			ownerId = ((MailComposeActivity)this.activity).getMailUid();
		}

        // Base size 15sp shifted by the user's mail font setting; used for both the name and the
        // size text.
        int fontsize = OffsetUtils.applyShift(15, DubuApplication.getInstance().getMailSettings().getFontSize());

        filenameView = (TextView) itemView.findViewById(R.id.attachment_filename);
        filenameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        String filename = info.getFileName();
        filenameView.setText(filename);

        sizeView = (TextView) itemView.findViewById(R.id.attachment_filesize);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        String fileSize = "(" + TextHelper.formatFileSize(info.getSize()) + ")";
        sizeView.setText(fileSize);
        
        deleteButton = (Button) itemView.findViewById(R.id.attachment_delete_btn);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }

        thumbnailView = (ImageView) itemView.findViewById(R.id.attachment_thumbnail_view);

        loadingView = (ImageView) itemView.findViewById(R.id.attachment_thumbnail_view_loading);
        try {
            thumbnailView.setOnClickListener(this);
            Uri uri = info.getUri();
            // Without a Uri, image names get an asynchronous thumbnail and other files the generic
            // icon.
            if (uri == null) {
                if (ImageUtils.isImageFile(info.getFileName())) {
                    startLoadingAnimation();
                    loadThumbnail(info);
                } else {
                    showDefaultThumbnail();
                }
            } else {
                hasUri = true;
                thumbnailView.setTag(info);
                if (ImageUtils.isImageFile(info.getFileName())) {
                    try {
                        // Decodes the full image and scales it to 50 by 50; a null result or
                        // missing file falls back to the loader, any other error to the generic
                        // icon.
                        Bitmap bmp = ThumbnailUtils.extractThumbnail(
                                                                     MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri),
                                                                     50,
                                                                     50);
                        if (bmp != null) {
                            thumbnailView.setImageBitmap(bmp);
                            showThumbnail();
                        } else {
                            startLoadingAnimation();
                            loadThumbnail(info);
                        }
                    } catch (FileNotFoundException e) {
                        startLoadingAnimation();
                        loadThumbnail(info);
                    } catch (Exception e) {
                        Log.e("", "", e);
                        showDefaultThumbnail();
                    }

                } else {
                    showDefaultThumbnail();
                }

            }
        } catch (Exception ex) {
            Log.e("", "", ex);
        }

        ImageButton btn = (ImageButton) itemView.findViewById(R.id.attachment_download_btn);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attachment_thumbnail_view:
                openAttachment(view);
                break;
            case R.id.attachment_delete_btn:
            	// Removes the row from the screen and, in compose, the attachment from the mail as
            	// well.
            	container.removeView(itemView);
                if (activity instanceof MailComposeActivity) {
                	((MailComposeActivity)activity).removeAttachment(info);
                }
                break;
            case R.id.attachment_download_btn:
            	 download(false);
                break;
        }

    }
    
    private void openAttachment(View view) {
        // Compose mode opens the local content Uri in a viewer with read permission, and only once
        // the tag holds an AttachmentInfo; modes 1 and 2 both run a foreground download, which
        // opens the file when done.
        if (mode == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (view.getTag() != null) {
            	AttachmentInfo attachment = (AttachmentInfo)view.getTag();
                
                Uri tmpUri = attachment.getUri();
                if (tmpUri != null) {
                    intent.setDataAndType(tmpUri, attachment.getFileType());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION 
                    		| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    activity.startActivity(intent);
                }
            }
        } else if (mode == 2) {
            download(false);
        } else {
            download(false);
        }
    }

    private void showDefaultThumbnail() {
        if (loadingView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.stop();
            loadingView.setVisibility(ViewGroup.GONE);
        }
        thumbnailView.setImageResource(R.drawable.thumb_attachment);
        showThumbnail();
    }

    private void loadThumbnail(AttachmentInfo info) {
        // The thumbnail stays unclickable until setThumbnail shows a bitmap and re-enables it.
        thumbnailView.setClickable(false);
        new ThumbnailLoadTask(this, thumbnailView, activity, info).executeCompat(new Integer[0]);
    }
    
    private void startLoadingAnimation() {
        if (loadingView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
            animationDrawable.start();
        }
    }

    private void showThumbnail() {
        thumbnailView.setVisibility(ViewGroup.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(ViewGroup.GONE);
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getResources().getString(R.string.compose_dialog_attachment_title));
            progressDialog.setMessage(activity.getResources().getString(R.string.compose_dialog_attachment_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Called when a download ends or its file already exists. When saving, mode 1 notifies the
     * detail activity, mode 2 uploads the file to the mail being composed and mode 0 does nothing;
     * the casts assume the activity matches the mode.
     */
    final void finishDownload() {
        if(saving) {
        	if (mode == 1) {
        		((MailViewDetailActivity) activity).onItemLoaded(AttachmentItemView.this);
        	} else if (mode == 2) {
        		// a forwarded mail's attachment goes with the new mail as a picked file does
        		((MailComposeActivity) activity).uploadAttachment(file);
        	}
        }
        else if (progressDialog != null ) {
            progressDialog.dismiss();
        }
    }
    
    public void setMode(int aMode) {
    	mode = aMode;
    }

    /**
     * A null bitmap shows the generic icon. Otherwise the uid read from the activity's fields is
     * compared with ownerId; on a match the bitmap is shown and made clickable with info as its
     * tag, else it is recycled.
     */
    public void setThumbnail(Bitmap bmp,AttachmentInfo info) {
    	if (bmp == null) {
    		showDefaultThumbnail();
    	} 
    	else {
	   		 String uid = null;
	        if (activity instanceof MailViewDetailActivity) {
	        	uid = ((MailViewDetailActivity)activity).messageUid;
			}else if (activity instanceof MailComposeActivity) {
				uid = ((MailComposeActivity)activity).mailUid;
			}
	
    		if (uid != null && uid.equals(ownerId)) {
	            if (loadingView != null) {
	            	loadingView.setVisibility(ViewGroup.GONE);
	            }
	            thumbnailView.setImageBitmap(bmp);
	            thumbnailView.setClickable(true);
	            thumbnailView.setTag(info);
	            showThumbnail();
	        }else {
	        	//recycle bitmap
	            if (bmp != null) {
					bmp.recycle();
				}
	        }
    	}
    } 

    public void openDownloadedFile(Uri localFileUri) {
        // Compose mode never opens files here.
        if (mode != 0) {
        	int viewCount = 0;
        	if (activity instanceof MailViewDetailActivity) {
        		viewCount = ((MailViewDetailActivity) activity).getAttachmentViewCount();
			}
			
			// A saved file is announced by toast only when the detail activity has more than one
			// attachment row: saving with 3 rows toasts the path, with 1 row opens it; outside the
			// detail activity viewCount stays 0, so the file opens.
			if (saving && viewCount > 1) {
				String message = activity.getString(R.string.mail_detail_process_save_file, file.getAbsolutePath());
    			ToastUtils.showToast(activity, message);
			} else{
				 Intent intent = new Intent(Intent.ACTION_VIEW);
	        Uri uri = localFileUri;
	        // The MIME type is looked up from the file name's extension; if no installed app takes
	        // the intent, a toast says so.
	        String mimetype = MimeTypeUtils.getMimeType(MimeTypeUtils.getFileExtension(info.getFileName()), info.getFileName());
	        intent.setDataAndType(uri, mimetype);
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION 
	                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        try {
	            activity.startActivity(intent);
	        } catch (Exception e) {
	            ToastUtils.showToast(activity,
	            		activity.getResources().getString(R.string.compose_dialog_attachment_noapp));
	        }
			}       
        }
    }

    /**
     * Copies Uri and file into the existing info instead of replacing it, so the object the task
     * and the thumbnail tag hold stays current.
     */
    public void updateInfo(AttachmentInfo newInfo) {
        hasUri = true;
        //update info uri
        info.setUri(newInfo.getUri());
        //update info file
        info.setFile(newInfo.getFile());
    }

    /**
     * Visible download: asynch only sets saving, which decides how finishDownload and
     * openDownloadedFile report; without mounted external storage it just shows a toast.
     */
    public void download(boolean asynch) {
    	saving = asynch;
    	String state = Environment.getExternalStorageState();
    	if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast(activity,
					activity.getResources().getString(R.string.compose_dialog_attachment_install_sdcard));
		}
    	else {
			storageChecked = true;
			String uid = null;
			MailDetailParamInfo params = null;
	    		
			if (activity instanceof MailViewDetailActivity) {
				params = ((MailViewDetailActivity) activity).getDetailParams();
				uid = ((MailViewDetailActivity) activity).getMessageId();
			}
			else if (activity instanceof MailComposeActivity) {
				params = ((MailComposeActivity) activity).getDetailParams();
				uid = ((MailComposeActivity) activity).getMailId();
			}
			// With no detail parameters, for instance from an activity of neither mail type,
			// nothing happens.
			if (params != null) {
				File folderFile = new File("/mnt/sdcard/DubuMessenger/");

				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				// The message id prefixes the name, so uid "42" and "a.pdf" give "42_a.pdf" before
				// sanitizing, keeping equal names from different mails apart.
				String filename = uid + "_" + info.getFileName();
				
				filename = TextHelper.sanitizeFileName(filename);

				File myFile = new File(folderFile, filename);

				file = myFile;
				info.setFile(file);
				// An existing file is reused without network access: it counts as downloaded, is
				// reported when saving, and is opened.
				if (myFile.exists()) {
					downloaded = true;
					if(saving) {
			            finishDownload();
			        }
		            Uri localFileUri = Uri.fromFile(myFile);
		            openDownloadedFile(localFileUri);
				} else {
					if (!asynch) {
						showProgressDialog();
					}
					// A running task is not duplicated; it is only told to open the file when it
					// ends.
					if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
						downloadTask = new AttachmentDownloadTask(
								AttachmentItemView.this);
						downloadTask.setOpenOnFinish(true);
						downloadTask.executeCompat(myFile);
					} else {
						downloadTask.setOpenOnFinish(true);
					}
				}
			}
    	}
	}
    
    public boolean isDownloaded() {
		return downloaded;
	}
    
    /**
     * Background variant: no toast when storage is missing, no dialog, and the file is never
     * opened.
     */
    public void downloadSilently(boolean asynch) {
    	saving = asynch;
    	String state = Environment.getExternalStorageState();
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
			storageChecked = true;
			String uid = null;
			MailDetailParamInfo params = null;
	    		
			if (activity instanceof MailViewDetailActivity) {
				params = ((MailViewDetailActivity) activity).getDetailParams();
				uid = ((MailViewDetailActivity) activity).getMessageId();
			}
			else if (activity instanceof MailComposeActivity) {
				params = ((MailComposeActivity) activity).getDetailParams();
				uid = ((MailComposeActivity) activity).getMailId();
			}
			if (params != null) {
				File folderFile = new File("/mnt/sdcard/DubuMessenger/");

				if (!folderFile.exists()) {
					folderFile.mkdirs();
				}
				// under its own name (it is uploaded under it), in a folder of the mail
				String filename = info.getFileName();
				
				filename = TextHelper.sanitizeFileName(filename);

				// Path is the folder, then the message id as a subfolder, then the sanitized name.
				File myFile = new File(new File(folderFile, uid), filename);

				file = myFile;
				info.setFile(file);
				// An existing file only counts as downloaded and, when saving, is reported via
				// finishDownload.
				if (myFile.exists()) {
					downloaded = true;
					if(saving) {
			            finishDownload();
			        }
				} else {
					// A task is started only if this row never had one; an existing task, finished
					// or not, is just told not to open the file.
					if (downloadTask == null) {
						downloadTask = new AttachmentDownloadTask(
								AttachmentItemView.this);
						downloadTask.setOpenOnFinish(false);
						downloadTask.executeCompat(myFile);
					} else {
						downloadTask.setOpenOnFinish(false);
					}
				}
			}
    	}
	}
}
