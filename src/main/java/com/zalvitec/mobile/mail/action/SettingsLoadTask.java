/*
 * Loads the user's mail settings in the background and hands them to the settings screen.
 * doInBackground sends the first request parameter to the mobileSetting.html endpoint through the
 * transport singleton. It parses the JSON reply into a SettingResultInfo and rebuilds its
 * signature list entry by entry. onPostExecute then passes any non-null result to
 * SettingsActivity.onSettingResult on the UI thread. Beyond the activity and the transport fetched
 * at construction, the task holds no state.
 */
package com.zalvitec.mobile.mail.action;

import com.google.gson.Gson;
import com.zalvitec.mobile.activity.mail.SettingsActivity;
import com.zalvitec.mobile.bizbean.mail.BaseParamInfo;
import com.zalvitec.mobile.bizbean.mail.SettingResultInfo;
import com.zalvitec.mobile.bizbean.mail.SignatureResultInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.net.CompatAsyncTask;
import com.zalvitec.mobile.transport.MailTransport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  background asynctask retrieves user mail settings.
 */
public class SettingsLoadTask extends CompatAsyncTask {

    private MailTransport dataManager;

    private SettingsActivity settingsActivity;

    /**
     * Constructor
     */
    public SettingsLoadTask(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
        this.dataManager = MailTransport.getInstance();
    }

    protected SettingResultInfo loadSettings(BaseParamInfo... loadParams) {

        String url = AppConfig.baseUrl + "mobileSetting.html";

        // Only loadParams[0] is sent, so the caller must pass at least one parameter object.
        String json = (String) dataManager.requestJson(url, loadParams[0], String.class);
        Gson gsonInstance = new Gson();
        SettingResultInfo resultInfo = gsonInstance.fromJson(json, SettingResultInfo.class);

        try {
            // The empty list is attached before parsing. If the reply has no signatureList array
            // or is not valid JSON, the result still ends with an empty list instead of whatever
            // Gson produced.
            List<SignatureResultInfo> signatureResults = new ArrayList<SignatureResultInfo>();
            resultInfo.setSignatureList(signatureResults);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("signatureList");
            for (int i=0; i< jsonArray.length(); i++) {
                // Each entry is parsed on its own, so one malformed signature is skipped while the
                // rest are kept.
                try {
                    String signatureJson = jsonArray.getJSONObject(i).toString();
                    SignatureResultInfo signatureResultInfo = gsonInstance.fromJson(signatureJson, SignatureResultInfo.class);
                    signatureResults.add(signatureResultInfo);
                } catch (Exception e) {}
            }
            resultInfo.setSignatureList(signatureResults);
        } catch (Exception e) { }

        return resultInfo;

    }

    protected void applySettings(SettingResultInfo resultInfo) {
        // A null result skips the callback, so the activity is only notified with parsed settings.
        if (resultInfo != null)
            settingsActivity.onSettingResult(resultInfo);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadSettings((BaseParamInfo[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applySettings((SettingResultInfo) result);
    }
}
