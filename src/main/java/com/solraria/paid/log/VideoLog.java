/*
 * Holds one video entry's name, thumbnail link, video link, status and active flag, all as
 * strings. Every field starts as an empty string, so getters return "" rather than null until set;
 * setters store whatever they are given, null included.
 */
package com.solraria.paid.log;

public class VideoLog {

	private String videoName = ""; 
	private String thumbLink = "";
	private String videoLink = "";
	private String videoStatus = "";
	private String isActive = "";
	
	public String getvideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	
	public String getThumbLink() {
		return thumbLink;
	}
	public void setThumbLink(String ThumbLink) {
		this.thumbLink = ThumbLink;
	}
	
	public String getVideoLink() {
		return videoLink;
	}
	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}
	
	public String getVideoStatus() {
		return videoStatus;
	}
	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}
	
	public String getIsActive() {
		return isActive;
	}
	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
}
