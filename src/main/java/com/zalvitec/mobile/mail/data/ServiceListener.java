/*
 * Callback contract that takes a Context and receives JSON results or error strings.
 */
package com.zalvitec.mobile.mail.data;

import android.content.Context;

public interface ServiceListener {
    void bindContext(Context context);

    void onResult(String json);

    void onError(String error);

}
