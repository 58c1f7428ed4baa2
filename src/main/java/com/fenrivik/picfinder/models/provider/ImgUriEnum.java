/*
 * Pairs each provider URI kind with a numeric code and the path segment appended to the base
 * content URI.
 */
package com.fenrivik.picfinder.models.provider;

public enum ImgUriEnum{
	Suggestion(100, "suggestion"),
	
	SearchResult(200, "search_result"),
	
	DownloadTask(300, "download_task"),
	
	DownloadInfo(400, "download_info"),
	
	AdsData(500, "ads_data"),
	
	DownloadStatus(600, "download_status");
	
	public int code;
	public String path;
	
	private ImgUriEnum(int code, String path){
		this.code = code;
		this.path = path;
	}
}
