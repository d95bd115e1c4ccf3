/*
 * Keeps HTTP cookies in one static java.net CookieStore shared by all instances and mirrors it to
 * SharedPreferences as JSON. The first constructor call loads the saved list into that store. Each
 * later add or remove rewrites the whole list and also stores a "name=value; ..." string through
 * MySharedPreferences. Reads go straight to the in-memory store.
 */
package com.velroto.moa.util.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.android.MyApp;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的Cookie存储：重启后仍保留登录会话（自动登录不带密码）
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_KEY = "cookies";

	/** Shared by every instance, so both HttpUtil clients and the WebView see one session. */
	private static CookieStore store;

	public PersistentCookieStore(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		// The class lock lets only the first instance load the saved cookies, so two clients
		// created at once do not add them twice.
		synchronized (PersistentCookieStore.class) {
			if (store == null) {
				store = new CookieManager().getCookieStore();
				// A missing preference defaults to "[]", giving an empty list and no cookies.
				List<Map<String, String>> saved = new Gson().fromJson(prefs.getString(COOKIE_KEY, "[]"),
						new TypeToken<List<Map<String, String>>>() {
						}.getType());
				for (Map<String, String> c : saved) {
					HttpCookie cookie = new HttpCookie(c.get("name"), c.get("value"));
					cookie.setPath(c.get("path"));
					cookie.setDomain(c.get("domain"));
					// Only uri, name, value, path and domain are saved, so restored cookies come
					// back as version 0 with no max age set.
					cookie.setVersion(0);
					store.add(URI.create(c.get("uri")), cookie);
				}
			}
			// This runs for every instance and refreshes the header string from the store even
			// when nothing was loaded.
			saveCookieString(context.getApplicationContext());
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
		persist();
	}

	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public synchronized List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		boolean removed = store.remove(uri, cookie);
		persist();
		return removed;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean removed = store.removeAll();
		persist();
		return removed;
	}

	/**
	 * Writes through the running application (one store serves every client made since start).
	 */
	private static synchronized void persist() {
		Context context = MyApp.getContext();
		// A cookie is written once per URI it is stored under, together with that URI, so loading
		// re-adds it under the same URI.
		List<Map<String, String>> saved = new ArrayList<Map<String, String>>();
		for (URI uri : store.getURIs()) {
			for (HttpCookie cookie : store.get(uri)) {
				Map<String, String> c = new HashMap<String, String>();
				c.put("uri", uri.toString());
				c.put("name", cookie.getName());
				c.put("value", cookie.getValue());
				c.put("path", cookie.getPath());
				c.put("domain", cookie.getDomain());
				saved.add(c);
			}
		}
		// commit writes synchronously, so the file is updated before this method returns.
		context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit().putString(COOKIE_KEY, new Gson().toJson(saved)).commit();
		saveCookieString(context);
	}

	/**
	 * "name=value; name2=value2" for the WebView and the image downloader.
	 */
	private static void saveCookieString(Context context) {
		// With cookies a=1 and b=2 this builds "a=1; b=2"; with no cookies it stores an empty
		// string.
		StringBuilder sb = new StringBuilder();
		for (HttpCookie cookie : store.getCookies()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		MySharedPreferences.getInstance(context).setCookie(sb.toString());
	}
}
