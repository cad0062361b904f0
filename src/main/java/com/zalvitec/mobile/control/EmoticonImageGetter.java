/*
 * Supplies emoticon images to Html.fromHtml; the source string is ignored and the image comes from
 * the id set by setImageResId, which must be called before parsing.
 */
package com.zalvitec.mobile.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

public class EmoticonImageGetter implements Html.ImageGetter {

    private int imageResId;

    private Context context;

    public EmoticonImageGetter(Context context) {
        this.context = context;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    /**
     * Bounds match the intrinsic size so the image draws at natural size; a load failure is logged
     * and null returned.
     */
    @Override
    public Drawable getDrawable(String source) {
        Drawable d = null;
        try {
            d = context.getResources().getDrawable(imageResId);
            if (d != null)
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        } catch (Exception e) {
            Log.e("Dubu Compose", "Emoticon exception");
        }

        return d;
    }

}
