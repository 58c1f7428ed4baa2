/*
 * Queries the public suggestion service in the background and scans the reply line by line for
 * suggestion markers, collecting each marked value into a list. Any exception stops the work and
 * returns the entries collected so far, so the result is never null. Cancelling the task stops the
 * scan before the next line.
 */
package com.fenrivik.picfinder.tasks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Fetches the search suggestions for a query: each {@code <suggestion data="..."/>} of the answer
 * gives one entry. A failure gives the entries read so far.
 */
public class GoogleAutoCompleteTask extends AbstractAsyncTask<Void, Void, ArrayList<String>> {

	private final String mQuery;

	public GoogleAutoCompleteTask(String query, Callback<Void, ArrayList<String>> callback) {
		super(callback);
		mQuery = query;
	}

	public String getQuery() {
		return mQuery;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> l = new ArrayList<String>();
		try {
			// The language code comes from the device's default locale, and the query is
			// URL-encoded as UTF-8 so that spaces and symbols survive.
			String url = "https://www.google.com/complete/search?output=toolbar&hl="
					+ Locale.getDefault().getLanguage() + "&q=" + URLEncoder.encode(mQuery, "UTF-8");
			final HttpParams httpParameters = new BasicHttpParams();
			// The connection may take up to 3000 ms to open and a read may wait up to 5000 ms; a
			// timeout throws and lands in the catch below.
			httpParameters.setIntParameter("http.connection.timeout", 3000);
			httpParameters.setIntParameter("http.socket.timeout", 5000);
			final HttpClient client = new DefaultHttpClient(httpParameters);
			final HttpResponse response = client.execute(new HttpGet(url));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"), 4096);
			final String key = "<suggestion data=\"";
			for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
				// The next search starts at loc + 1, just past the current match, so every marker
				// on a line is found once.
				for (int loc = line.indexOf(key); loc >= 0; loc = line.indexOf(key, loc + 1)) {
					int start = loc + key.length();
					// The value runs up to the closing quote-slash-bracket and is kept as it
					// stands, without decoding entities; if no closing marker follows, indexOf
					// gives -1, substring throws, and the list collected so far is returned.
					l.add(line.substring(start, line.indexOf("\"/>", start)));
				}
			}
			reader.close();
		} catch (Exception e) {
		}
		return l;
	}
}
