/*
 * Builds a square avatar tile for one contact id or a comma-separated group of ids, loading images
 * through MessengerUtils.loadAvatar and laying them out as child ImageViews. setJid stores the id
 * and calls updateAvatars, which removes the old child views, recycles the bitmaps it loaded last
 * time and rebuilds the tile. onDetachedFromWindow recycles them again, so after a detach the tile
 * only shows images once setJid is called again. The bitmaps list is the state these methods
 * share, and every loaded bitmap is also handed to BitmapCache.
 */
package com.zalvitec.mobile.control.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.messenger.DubuMessengerApplication;
import com.zalvitec.mobile.messenger.R;
import com.zalvitec.mobile.messenger.service.BitmapCache;
import com.zalvitec.mobile.utils.messenger.MessengerUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AvatarView extends LinearLayout {

    private ArrayList<Bitmap> bitmaps;
    private String jid;
    private Context context;
    private float scale = 1;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Views are removed before recycling so that no ImageView still draws a recycled bitmap; an
     * empty jid leaves the tile with no children.
     */
    private void updateAvatars() {
        removeAllViews();
        recycleBitmaps();

        if (StringUtils.isEmpty(jid)) return;

        String username = DubuMessengerApplication.getMessengerInstance().getAccountInfo().getUserName();
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        } else {
            bitmaps.clear();
        }
        // A comma marks a group: the signed-in user's own id is skipped and at most four loaded
        // avatars are kept, e.g. "a,me,b,c,d,e" keeps a, b, c and d if all of them load.
        if (jid.indexOf(",") >= 0) {
            for (String singleJID : jid.split(",")) {
                if (!singleJID.equals(username)) {
                    Bitmap bmp = MessengerUtils.loadAvatar(context, singleJID);
                    if (bmp != null) {
                        bitmaps.add(bmp);
                        BitmapCache.addBitmap(3, bmp);
                    }
                    if (bitmaps.size() >= 4) {
                        break;
                    }
                }
            }

            // This group placeholder is cached but not put into bitmaps, so recycleBitmaps never
            // touches it.
            if (bitmaps.size() == 0) {
                // no avatar of another member could be loaded
                ImageView iv = new ImageView(context);
                iv.setScaleType(ScaleType.FIT_XY);

                this.setBackgroundResource(R.drawable.avatar_border);
                Bitmap blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_group_avatar);
                iv.setImageBitmap(blank);
                this.addView(iv);
                BitmapCache.addBitmap(3, blank);
                return;
            } else if (bitmaps.size() == 1) {
                ImageView iv = new ImageView(context);
                this.setBackgroundResource(R.drawable.avatar_border_gray);
                iv.setImageBitmap(bitmaps.get(0));
                this.addView(iv);
                return;
            }

            this.setBackgroundResource(R.drawable.avatar_border_gray);

            // Two to four avatars fix the tile at 47.5 dp, e.g. 95 px at density 2; this needs the
            // view to already have layout params, as it does when inflated from a layout.
            this.getLayoutParams().height = (int) (47.5 * scale); // in px
            this.getLayoutParams().width = (int) (47.5 * scale); // in px

            // Builds two equal-width vertical columns; with four avatars both columns get weight
            // sum 2 so each image takes half the height, and with three only the first column,
            // found by child count 1, gets it.
            for (int i = 0; i < 2; i++) {
                LinearLayout ll = new LinearLayout(context);
                this.addView(ll);
                ((LayoutParams) ll.getLayoutParams()).height = LayoutParams.FILL_PARENT;
                ((LayoutParams) ll.getLayoutParams()).width = 0;
                ((LayoutParams) ll.getLayoutParams()).weight = 1;
                ll.setOrientation(LinearLayout.VERTICAL);

                if (bitmaps.size() == 4) {
                    ll.setWeightSum(2);
                } else if (bitmaps.size() == 3 && this.getChildCount() == 1) {
                    ll.setWeightSum(2);
                }
            }

            // spread the avatars over the two columns
            for (int i = 0; i < bitmaps.size(); i++) {
                int idx;
                if (bitmaps.size() == 2) {
                    idx = i / 1;
                } else if (bitmaps.size() == 3) {
                    idx = i > 0 ? 1 : 0;
                } else {
                    idx = i / 2;
                }
                LinearLayout ll = (LinearLayout) getChildAt(idx);

                final ImageView iv = new ImageView(context);
                iv.setScaleType(ScaleType.FIT_XY);
                iv.setImageBitmap(bitmaps.get(i));
                ll.addView(iv);
                // Two avatars keep their bitmap size and sit at the outer edges; the first of
                // three keeps its size alone in the left column; all others split their column's
                // height by weight 1.
                if (bitmaps.size() == 2) {
                    ((LayoutParams) iv.getLayoutParams()).height = bitmaps.get(i).getHeight();
                    ((LayoutParams) iv.getLayoutParams()).width = bitmaps.get(i).getWidth();
                    if (idx == 0) {
                        ll.setGravity(Gravity.LEFT);
                    } else {
                        ll.setGravity(Gravity.RIGHT);
                    }
                } else if (bitmaps.size() == 3 && i == 0) {
                    ((LayoutParams) iv.getLayoutParams()).height = bitmaps.get(i).getHeight();
                    ((LayoutParams) iv.getLayoutParams()).width = bitmaps.get(i).getWidth();
                } else {
                    ((LayoutParams) iv.getLayoutParams()).height = 0;
                    ((LayoutParams) iv.getLayoutParams()).width = LayoutParams.FILL_PARENT;
                    ((LayoutParams) iv.getLayoutParams()).weight = 1;
                }
            }
        } else {
            // A single id shows its avatar, or the person placeholder when none loads; either
            // bitmap goes into bitmaps and is recycled on the next update.
            ImageView iv = new ImageView(context);
            iv.setScaleType(ScaleType.FIT_XY);

            Bitmap b = MessengerUtils.loadAvatar(context, jid);
            if (b == null) {
                this.setBackgroundResource(R.drawable.avatar_border);
                Bitmap blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_avatar);
                iv.setImageBitmap(blank);
                this.addView(iv);
                BitmapCache.addBitmap(3, blank);
                bitmaps.add(blank);
            } else {
                this.setBackgroundResource(R.drawable.avatar_border_gray);
                iv.setImageBitmap(b);
                this.addView(iv);
                BitmapCache.addBitmap(3, b);
                bitmaps.add(b);
            }
        }
    }

    /**
     * Recycles every listed bitmap without clearing the list; updateAvatars clears it only when
     * the jid is not empty.
     */
    private void recycleBitmaps() {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bmp: bitmaps) {
                if (bmp != null)
                    bmp.recycle();
            }
        }
    }

    /**
     * Takes the screen density from a BaseActivity context, otherwise scale stays 1; horizontal
     * orientation puts the two group columns side by side.
     */
    public void init(Context context) {
        this.context = context;
        if (context instanceof BaseActivity) {
            scale = ((BaseActivity)context).getDensity();
        }
        setOrientation(HORIZONTAL);
    }

    public String getJid() {
        return jid;
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    /**
     * Rebuilds at once, then requests layout because the tile's size and children may have
     * changed.
     */
    public void setJid(String jid) {
        this.jid = jid;
        updateAvatars();
        requestLayout();
    }
}
