package com.zalvitec.mobile.transport;

import android.util.Log;

import com.zalvitec.mobile.net.ProgressListener;
import com.zalvitec.mobile.net.UploadEntity;
import com.zalvitec.mobile.utils.HttpHelper;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Base for the transports. Both calls catch and log every exception, so callers only ever see a
 * null result.
 */
public abstract class HttpTransport {

	@SuppressWarnings("rawtypes")
	public Object uploadFile(File file, String urlString, String parameters, ProgressListener listener, Class cls) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// Parameters are appended as given, so they must already be URL-encoded and must not
			// start with "?".
			if(!StringUtils.isBlank(parameters)) {
				urlString+="?"+parameters;
			}
			HttpPost httppost = new HttpPost(urlString);

			UploadEntity multipartEntity = new UploadEntity(listener);
			FileBody fileBody = new FileBody(file);
			multipartEntity.addPart("file", fileBody);
			httppost.setEntity(multipartEntity);
			
			// A new client is built for every upload, so nothing is shared between calls.
			HttpResponse resp = httpclient.execute(httppost, localContext);
			HttpEntity respentity = resp.getEntity();
			
			// The reply body is read only to log it. The method returns null whatever cls is.
			Log.i(HttpTransport.class.getSimpleName(), EntityUtils.toString(respentity));
		} catch (Exception ex) {
			Log.e(HttpTransport.class.getSimpleName(), "", ex);
		}
		
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Object requestJson(String urlString, Object obj, Class cls)
	{
		// Stays null if any step throws, so every caller must handle null.
		Object value = null;
		
		try {
			RestTemplate client = new RestTemplate();
			client.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			
			MultiValueMap<String, String> params = HttpHelper.toParams(obj);
			FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
			client.getMessageConverters().add(formConverter);
			StringHttpMessageConverter j = new StringHttpMessageConverter();
			client.getMessageConverters().add(j);
			value = client.postForObject(urlString, params, cls);
		} catch (Exception ex) {
			Log.e(HttpTransport.class.getSimpleName(), "", ex);
		}

		return value;
	}
}
