package com.zalvitec.mobile.transport;

import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.BaseParamInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeMessageInfo;
import com.zalvitec.mobile.bizbean.mail.ComposeResultInfo;
import com.zalvitec.mobile.bizbean.mail.LoginParamsInfo;
import com.zalvitec.mobile.bizbean.mail.MailDetailParamInfo;
import com.zalvitec.mobile.bizbean.mail.MailListParamInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.database.AppConfig;
import com.zalvitec.mobile.net.ProgressListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton for the mail endpoints under AppConfig.baseUrl. Each call posts a bean and reads the
 * reply as a string.
 */
public class MailTransport extends HttpTransport {
	private static final MailTransport instance = new MailTransport();

	private MailTransport() {
	}

	public static MailTransport getInstance() {
		return instance;
	}

	public ComposeResultInfo composeMessage(ComposeMessageInfo infos) {
		ComposeResultInfo result = null;

		try {
			String urlString = AppConfig.baseUrl + "mobileCompMsg.html";
			// A failed request leaves jsonResult null, and then result stays null too.
			Object jsonResult = requestJson(urlString, infos, String.class);
			Gson gson = new Gson();
			result = gson.fromJson((String) jsonResult, ComposeResultInfo.class);
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}

		return result;
	}

	public MessageDetailLocalInfo getMessageDetail(MailDetailParamInfo mdp) {
		MessageDetailLocalInfo mdl = null;

		try {
			String urlString = AppConfig.baseUrl + "mobileMsgDetail.html";
			Object jsonResult = requestJson(urlString, mdp, String.class);
			Gson gson = new Gson();

			mdl = gson.fromJson((String) jsonResult, MessageDetailLocalInfo.class);
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}

		return mdl;
	}

	/**
	 * There is no catch here, but requestJson already catches its own errors. A null return
	 * therefore means the request failed.
	 */
	public String login(LoginParamsInfo loginp) {
		String strResult = null;

		// This is the same endpoint that sendLog posts to.
		String urlString = AppConfig.baseUrl + "mobileLog.html";
		Object jsonResult = requestJson(urlString, loginp, String.class);

		strResult = (String) jsonResult;

		return strResult;
	}

	/**
	 * Fire-and-forget: the reply is discarded.
	 */
	public void sendLog(BaseParamInfo info) {
		try {
			String urlString = AppConfig.baseUrl + "mobileLog.html";
			Object jsonResult = requestJson(urlString, info, String.class);
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}
	}

	public void operateMessages(MailListParamInfo infos) {
		try {
			String urlString = AppConfig.baseUrl + "mobileMsgOperator.html";
			Object jsonResult = requestJson(urlString, infos, String.class);
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}
	}

	public void uploadAttachment(File file, String urlString, String params, ProgressListener listener) {
		uploadFile(file, urlString, params, listener, String.class);
	}

	/**
	 * Assumes the reply's msgObj array is in the same order as mails. Entry i is compared only
	 * with mails.get(i).
	 */
	public void moveMessages(List<MessageInfo> mails, MailListParamInfo infos) {
		try {
			String urlString = AppConfig.baseUrl + "mobileMsgOperator.html";
			Object jsonResult = requestJson(urlString, infos, String.class);
			if (!StringUtils.isBlank((String) jsonResult)) {
				JSONObject mainObject = new JSONObject((String) jsonResult);

				JSONArray uArray = mainObject.getJSONArray("msgObj");
				JSONObject uObject = null;
				int count = 0;
				
				// If the reply array is longer than mails, get(i) throws here. The catch logs it,
				// and UIDs already updated stay changed.
				for (int i = 0; i < uArray.length(); i++) {
					uObject = uArray.getJSONObject(i);
					
					// If the UID does not match, that message keeps its old UID. The mismatch only
					// lowers the count below.
					if (uObject.getString("oldUID").equals(mails.get(i).getUid().toString())) {						
						Long newUID = Long.valueOf(uObject.getString("newUID"));
						mails.get(i).setUid(newUID);
						
						count++;
					}
				}
				
				// The count only picks the log line. The caller is not told about mismatches.
				if (count == mails.size())
					Log.i("MOVE MESSAGE", "CORRECT");
				else
					Log.i("MOVE MESSAGE", "INCORRECT");
			}
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}
	}

	public String fetchMailboxes(BaseParamInfo param) {
		String strResult = null;

		try {
			String urlString = AppConfig.baseUrl + "mobileMailBoxOperator.html";
			Object jsonResult = requestJson(urlString, param, String.class);

			strResult = (String) jsonResult;
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}

		return strResult;
	}

	/**
	 * Posts to the same endpoint as operateMessages and moveMessages, and discards the reply.
	 */
	public void runMessageOperation(MailListParamInfo param) {
		try {
			String urlString = AppConfig.baseUrl + "mobileMsgOperator.html";
			Object jsonResult = requestJson(urlString, param, String.class);
		} catch (Exception ex) {
			Log.e("Example Mail Transport", "", ex);
		}
	}
}
