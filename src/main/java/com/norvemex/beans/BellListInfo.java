/*
 * Holds an album's strings, each null until its setter runs. Nothing is checked or converted here.
 */
package com.norvemex.beans;

/**
 * One album of the collection grid. The header entry of a page carries only maxpage.
 */
public class BellListInfo {
	private String maxpage;//最大页码
	private String bellName;//专辑名称
	private String albumid;//专辑id
	private String image;//专辑图片

	/**
	 * The page count stays as text, so anything that compares page numbers has to parse it first.
	 */
	public void setMaxpage(String maxpage) {
		this.maxpage = maxpage;
	}

	public String getMaxpage() {
		return maxpage;
	}

	public void setBellName(String bellName) {
		this.bellName = bellName;
	}

	public String getBellName() {
		return bellName;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public String getAlbumid() {
		return albumid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

}
