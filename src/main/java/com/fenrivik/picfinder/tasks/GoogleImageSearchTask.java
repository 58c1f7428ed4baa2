/*
 * Runs an image search in the background: it fetches the page at the Searcher's URL, scans each
 * line for result anchors whose tag carries "class" and "rg_l", and builds one ImageData per
 * anchor. Each ImageData is filled from the link's query pairs, the img src and the JSON block
 * that follows the anchor. Parsed results go to DatabaseUtil and publishProgress in batches, and
 * the final value is the number parsed or a negative error code. Static methods keep the current
 * instance in sInstance so callers can start a search, cancel it or ask whether one is running.
 */
package com.fenrivik.picfinder.tasks;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.Searcher;
import com.fenrivik.picfinder.common.io.BufferedStringBuilderReader;
import com.fenrivik.picfinder.util.Ascii2Native;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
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
import org.json.JSONObject;

public class GoogleImageSearchTask extends AbstractAsyncTask<Searcher, ImageData, Integer> {

	/**
	 * Both codes are negative, so a caller can tell them from a result count, which doInBackground
	 * returns as zero or more.
	 */
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_OTHER = -2;
	
	/**
	 * Holds the most recently started search; execute overwrites it without cancelling an earlier
	 * task, and cancel or finish set it back to null so isRunning reports false.
	 */
	public static GoogleImageSearchTask sInstance = null;
	public static void cancel() {
		if (sInstance != null) {
			// Passing true allows the running thread to be interrupted; doInBackground also polls
			// isCancelled between lines, anchors and pairs.
			sInstance.cancel(true);
			sInstance = null;
		}
	}
	public static void finish() {
		sInstance = null;
	}
	public static boolean isRunning() {
		return (sInstance != null);
	}
	public static void execute(Searcher params, 
									Callback<ImageData, Integer> callback) {
		// The instance is stored before execute, so cancel can reach it as soon as the work
		// starts.
		sInstance = new GoogleImageSearchTask(callback);
		sInstance.execute(params);
	}
	public GoogleImageSearchTask(Callback<ImageData, Integer> callback) {
		super(callback);
	}
	@Override
    protected Integer doInBackground(Searcher... params) {
		// num counts every parsed result, while l holds only those not yet stored and published.
		int num = 0;
		ArrayList<ImageData> l = new ArrayList<ImageData>();
		try {
			final HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
			// Allows ten seconds to connect and twenty between reads; a timeout surfaces as an
			// IOException and yields ERROR_NETWORK.
			httpParameters.setIntParameter("http.connection.timeout", 10000); 
			httpParameters.setIntParameter("http.socket.timeout", 20000);
			httpParameters.setParameter("http.useragent", "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; WOW64; Trident/6.0)");
			final HttpClient client = new DefaultHttpClient(httpParameters);
			// Only the first Searcher is used.
			final HttpUriRequest request = new HttpGet(params[0].createUrl());
			final HttpResponse respons = client.execute(request);
			// Defaults to UTF-8 and is replaced by the charset parameter of Content-Type, so
			// "text/html; charset=ISO-8859-1" gives ISO-8859-1.
			String chset = "UTF-8";
		    Header header = respons.getFirstHeader("Content-Type");
		    if (header != null) {
		        for (HeaderElement ele : header.getElements()) {
		            for (NameValuePair nvp : ele.getParameters()) {
		            	if (nvp.getName() != null) {
			                if (nvp.getName().equals("charset")) {
			                    chset = nvp.getValue();
			                    break;
			                }
		            	}
		            }
		        }
		    }
		    InputStream i = respons.getEntity().getContent();
		    
		    BufferedStringBuilderReader reader = new BufferedStringBuilderReader(new InputStreamReader(i, chset), 4096);
		    StringBuilder line = reader.readLine();
		    while (line != null) {
		    	// On cancellation the count so far is returned, and results still in l are neither
		    	// stored nor published.
		    	if (this.isCancelled()) {
		    		return num;
		    	}
		    	int index = 0;
		    	int end = 0;
		    	// end starts at 0 and then holds the previous anchor's "</a>" index, so each
		    	// search resumes after the last anchor found on the line.
		    	while ((index = findStart(line, end)) >= 0) {
		    		if (this.isCancelled()) {
		        		return num;
		        	}
		    		end = line.indexOf("</a>", index);
		    		// end + 4 keeps the closing "</a>" inside the anchor text.
		    		StringBuilder anchor = StringUtil.subString(line, index, end + 4);
		    		
		    		ImageData data = new ImageData();
		    		// The query runs from the first '?' to the next quote. Its pairs are separated
		    		// by the HTML-escaped "&amp;".
		    		int start = anchor.indexOf("?") + 1;
		    		int stop = anchor.indexOf("\"", start);
		    		StringBuilder q = StringUtil.subString(anchor, start, stop);
		    		StringBuilder[] sp = StringUtil.split(q, "&amp;");
		        	for (StringBuilder kv : sp) {
		        		if (this.isCancelled()) {
		            		return num;
		            	}
		        		StringBuilder[] kvs = StringUtil.split(kv, "=");
		        		String k = kvs[0].toString();
		        		String v = kvs[1].toString();
		        		// Both spellings of imgurl and of hl set the same field.
		        		if (k.equals("?imgurl")) {
		        			data.imgurl = v;
		        		} else if (k.equals("imgurl")) {
		        			data.imgurl = v;
		        		} else if (k.equals("imgrefurl")) {
		        			data.imgrefurl = v;
		        		} else if (k.equals("usg")) {
		        			data.usg = v;
		        		} else if (k.equals("h")) {
		        			// A non-numeric value throws NumberFormatException, which ends the
		        			// whole search with ERROR_OTHER.
		        			data.h = Integer.valueOf(v);
		        		} else if (k.equals("w")) {
		        			data.w = Integer.valueOf(v);
		        		} else if (k.equals("sz")) {
		        			data.sz = Integer.valueOf(v);
		        		}
		        		else if (k.equals("hl")) {
		        			data.hl = v;
		        		} else if (k.equals("?hl")) {
		        			data.hl = v;
		        		} else if (k.equals("start")) {
		        			data.start = Integer.valueOf(v);
		        		} else if (k.equals("zoom")) {
		        			data.zoom = Integer.valueOf(v);
		        		} else if (k.equals("tbnid")) {
		        			// A trailing colon is dropped, so "abc:" becomes "abc".
		        			if (v.endsWith(":")) {
		        				data.tbnid = v.substring(0, v.length() - 1);
		        			} else {
		        				data.tbnid = v;
		        			}
		        		} else if (k.equals("tbnh")) {
		        			data.tbnh = Integer.valueOf(v);
		        		} else if (k.equals("tbnw")) {
		        			data.tbnw = Integer.valueOf(v);
		        		} else if (k.equals("ei")) {
		        			data.ei = v;
		        		}
		        	}
		        	
		        	// The img src is a fallback that the JSON "tu" value replaces further down
		        	// when present.
		        	start = anchor.indexOf("src=\"");
		        	stop = anchor.indexOf("\"", start + 5);
		        	data.src = anchor.substring(start + 5, stop);
		        	
		        	// The JSON metadata runs from the first brace after the anchor up to the next
		        	// "</div>"; a missing or malformed block throws and yields ERROR_OTHER.
		        	start = line.indexOf("{", end);
		        	stop = line.indexOf("</div>", start);
		        	JSONObject j = new JSONObject(line.substring(start, stop));
		        	
		        	String is = null;
		        	if (j.has("is")) {
		        		is = j.getString("is");
		        	}
		        	String ity = null;
		        	if (j.has("ity")) {
		        		ity = j.getString("ity");
		        	}
		        	String os = null;
		        	if (j.has("os")) {
		        		os = j.getString("os");
		        	}
		        	// info is built only when "is" exists: with is=A, os=B and ity=C it reads "A -
		        	// B - C". A missing os becomes "**k", giving "A - **k - C", and a missing ity
		        	// drops the last part. Only "is" passes through ascii2Native.
		        	if (is != null) {
			        	if (ity != null) {
			        		if (os != null) {
			        			data.info = Ascii2Native.ascii2Native(is) 
			        					+ " - " + os + " - " + ity;
			        		} else {
			        			data.info = Ascii2Native.ascii2Native(is) 
			        					+ " - **k" + " - " + ity;
			        		}
			        	} else {
			        		if (os != null) {
			        			data.info = Ascii2Native.ascii2Native(is) 
			        					+ " - " + os;
			        		} else {
			        			data.info = Ascii2Native.ascii2Native(is) 
			        					+ " - **k";
			        		}
			        	}
		        	}
		        	
		        	// "pt" takes priority, and "s" is used only when "pt" is absent.
		        	String pt = null;
		        	if (j.has("pt")) {
		        		pt = j.getString("pt");
		        	} else if (j.has("s")) {
		        		pt = j.getString("s");
		        	}
		        	if (pt != null) {
		        		data.title = Ascii2Native.ascii2Native(pt);
		        	}
		        	
		        	// A result without "isu" or "si" keeps cite or simg unset.
		        	String isu = j.optString("isu", null);
		        	if (isu != null) {
		        		data.cite = Ascii2Native.ascii2Native(isu);
		        	}
		        	
		        	String si = j.optString("si", null);
		        	if (si != null) {
		        		String key = "tbs=simg:CAE";
		        		int pos = si.indexOf(key);
		        		// Only the text after the key is kept; if the key is absent, simg stays
		        		// unset.
		        		if (pos >= 0) {
		        			pos += key.length();
		        			data.simg = si.substring(pos);
		        		}
		        	}
		        	
		        	if (j.has("tu")) {
			        	data.src = j.getString("tu");
		        	}
		        	
		        	num++;
		        	l.add(data);
		        	// The buffer is flushed once it passes 20, that is on the 21st item, so each
		        	// batch sent during the search holds 21 entries.
		        	if (l.size() > 20) {
		        		DatabaseUtil.getInstance().insertSearchResults(l);
		        		publishProgress(l.toArray(new ImageData[0]));
		        		l.clear();
		        	}
		    	}
		        line = reader.readLine();
		    }
		} catch (IOException e) {
			return ERROR_NETWORK;
		} catch (Exception e) {
			return ERROR_OTHER;
		}
		// Stores and publishes whatever is left after the last full batch; error and cancel
		// returns exit before this and skip it.
		if (l.size() > 0) {
    		DatabaseUtil.getInstance().insertSearchResults(l);
    		publishProgress(l.toArray(new ImageData[0]));
    	}
		return num;
    }
	/**
	 * Returns the index of the next "<a" at or after end whose anchor contains both "class" and
	 * "rg_l" before its "</a>", recursing past anchors that lack them. It returns -1 when no "<a"
	 * or "</a>" follows, or when either word is absent from the rest of the line.
	 */
	private static int findStart(StringBuilder line, int end) {
		int start = line.indexOf("<a", end);
		if (start < 0) {
			return start;
		}
		int next = line.indexOf("</a>", start);
		if (next < 0) {
			return next;
		}
		int cpos = line.indexOf("class", start);
		int rpos = line.indexOf("rg_l", start);
		if (cpos > 0 && rpos > 0) {
			if (cpos < next && rpos < next) {
				return start;
			} else {
				return findStart(line, next + 4);
			}
		} else {
			return -1;
		}
	}
}
