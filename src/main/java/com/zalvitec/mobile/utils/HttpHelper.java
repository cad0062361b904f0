package com.zalvitec.mobile.utils;

import org.springframework.util.LinkedMultiValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class HttpHelper {

	/**
	 * The form fields of a request: a Map's entries, or a bean's getter properties. Values are
	 * strings (so the form is sent url-encoded); nulls are left out, lists and arrays give one value
	 * per item, and the app's own beans inside add their properties.
	 */
	public static LinkedMultiValueMap<String, String> toParams(Object bean) {
		LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if (bean instanceof Map) {
			for (Object e : ((Map) bean).entrySet()) {
				addValue(params, String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
			}
		} else if (bean != null) {
			addProperties(params, bean);
		}
		return params;
	}

	/** The same fields as toParams, url-encoded as name=value&name=value. */
	public static String toQueryString(Object bean) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, List<String>> e : toParams(bean).entrySet()) {
				for (String v : e.getValue()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Downloads url into dir/fileName (dir is created when missing) and returns the file. */
	public static File downloadFile(String url, String fileName, String dir) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	private static void addProperties(LinkedMultiValueMap<String, String> params, Object bean) {
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length > 0
					|| Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
				continue;
			}
			String prop = name.substring(prefix);
			if (prop.length() == 1 || !Character.isUpperCase(prop.charAt(1))) {
				prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
			}
			try {
				addValue(params, prop, m.invoke(bean));
			} catch (Exception e) {
				throw new IllegalStateException("property " + prop, e);
			}
		}
	}

	private static void addValue(LinkedMultiValueMap<String, String> params, String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Collection) {
			for (Object item : (Collection) value) {
				params.add(name, String.valueOf(item));
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				params.add(name, String.valueOf(Array.get(value, i)));
			}
		} else if (value.getClass().getName().startsWith("com.zalvitec.")) {
			addProperties(params, value);
		} else {
			params.add(name, String.valueOf(value));
		}
	}
}
