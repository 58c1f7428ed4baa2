/*
 * Holds one image result as public mutable fields and has no methods. Numbers start at 0, flags at
 * false and references at null, and httpStatus keeps an Apache HttpClient StatusLine object.
 */
package com.fenrivik.picfinder;

import org.apache.http.StatusLine;

public class ImageData {
	public long		id = 0;
	public boolean	dummy = false;
	public String	imgurl = null;
	public String	imgrefurl = null;
	public String	usg = null;
	public int		h = 0;
	public int		w = 0;
	public int		sz = 0;
	public String	hl = null;
	public int		start = 0;
	public int		zoom = 0;
	public String	tbnid = null;
	public int		tbnh = 0;
	public int		tbnw = 0;
	public String	ei = null;
	public String	src = null;
	public String	title = null;
	public String	info = null;
	public String	cite = null;
	public boolean checked = false;
	public boolean fullImageVisible = false;
	public StatusLine	httpStatus = null;
	public String simg = null;
}
