/*
 * A plain mutable holder for one image result. Every field is public and starts at zero, false or
 * null, and other code fills and reads the fields directly.
 */
package com.fenrivik.picfinder.models.data;

public class ImageData {
	public long id = 0;
	public boolean dummy = false;
	public String imgurl = null;
	public String imgrefurl = null;
	public String usg = null;
	public int h = 0;
	public int w = 0;
	public int sz = 0;
	public String hl = null;
	public int start = 0;
	public int zoom = 0;
	public String tbnid = null;
	public int tbnh = 0;
	public int tbnw = 0;
	public String ei = null;
	public String src = null;
	public String title = null;
	public String info = null;
	public String cite = null;
	public boolean checked = false;
	public boolean fullImageVisible = false;
	public String simg = null;
	public String os = null;
	public String ity = null;
	public String hash = null;
}
