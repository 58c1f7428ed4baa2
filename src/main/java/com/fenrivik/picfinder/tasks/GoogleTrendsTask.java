/*
 * Fetches an hourly trends Atom feed in the background and returns the listed search terms as
 * strings. The host is chosen from the default locale's country, with the .com feed used for any
 * country not listed. The response is decoded with its declared charset and scanned line by line
 * for entries. Any failure is swallowed, so the caller gets whatever terms were read before it,
 * possibly an empty list but never null.
 */
package com.fenrivik.picfinder.tasks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class GoogleTrendsTask extends AbstractAsyncTask<Void, Void, ArrayList<String>> {

	public GoogleTrendsTask(Callback<Void, ArrayList<String>> callback) {
		super(callback);
	}
	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> l = new ArrayList<String>();
		try {
			// The country code, such as "JP", selects a regional host; countries not listed here
			// keep the default URL.
			String con = Locale.getDefault().getCountry();
			String urlRaw = "http://www.google.com/trends/hottrends/atom/hourly";
			if ("JP".equals(con)) {
				urlRaw = "http://www.google.co.jp/trends/hottrends/atom/hourly";
			} else if ("IN".equals(con)) {
				urlRaw = "http://www.google.co.in/trends/hottrends/atom/hourly";
			} else if ("GB".equals(con)) {
				urlRaw = "http://www.google.co.uk/trends/hottrends/atom/hourly";
			} else if ("IL".equals(con)) {
				urlRaw = "http://www.google.co.il/trends/hottrends/atom/hourly";
			} else if ("AU".equals(con)) {
				urlRaw = "http://www.google.com.au/trends/hottrends/atom/hourly";
			} else if ("CA".equals(con)) {
				urlRaw = "http://www.google.ca/trends/hottrends/atom/hourly";
			} else if ("HK".equals(con)) {
				urlRaw = "http://www.google.com.hk/trends/hottrends/atom/hourly";
			} else if ("TW".equals(con)) {
				urlRaw = "http://www.google.com.tw/trends/hottrends/atom/hourly";
			}
			
			final HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
			// Allows three seconds to connect and five between reads; a timeout lands in the empty
			// catch below and ends parsing.
			httpParameters.setIntParameter("http.connection.timeout", 3000); 
			httpParameters.setIntParameter("http.socket.timeout", 5000);
			final HttpClient client = new DefaultHttpClient(httpParameters);
			final HttpUriRequest request = new HttpGet(urlRaw);
			final HttpResponse respons = client.execute(request);
			// Stays UTF-8 unless the Content-Type header names a charset parameter.
			String chset = "UTF-8";
		    Header header = respons.getFirstHeader("Content-Type");
		    if (header != null) {
		        for (HeaderElement ele : header.getElements()) {
		            for (NameValuePair nvp : ele.getParameters()) {
		                if (nvp.getName() != null && nvp.getName().equals("charset")) {
		                    chset = nvp.getValue();
		                    break;
		                }
		            }
		        }
		    }
		    HttpEntity entity = respons.getEntity();
		    
		    InputStream i = entity.getContent();
		    
		    BufferedReader reader = new BufferedReader(new InputStreamReader(i, chset), 4096);
		    String line = reader.readLine();
		    // An entry is a line containing keyEnd. Its text runs from the last "\">" before keyEnd,
		    // so `<a href="x">foo</a></span></li>` yields "foo".
		    String keyStart = "\">";
		    String keyEnd = "</a></span></li>";
		    while (line != null) {
		    	int end = line.indexOf(keyEnd);
		    	if (end >= 0) {
		    		// Searching backwards from end finds the opening tag closest to the entry
		    		// text, and start + 2 skips the two characters of keyStart.
		    		int start = line.lastIndexOf(keyStart, end);
		    		l.add(line.substring(start + 2, end));
		    	}
		        line = reader.readLine();
		    }
		} catch (Exception e) {
		}
		// Partial results survive an exception because l is filled in place and returned either
		// way.
		return l;
    }
}
