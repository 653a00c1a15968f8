/*
 * Holds the synopsis and info lines of one video and has no logic of its own. Every field starts
 * null and changes only through its setter, so nothing keeps infos and the named fields (actor,
 * area and the rest) in step with each other.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * A video description read from the detail page's HTML: the synopsis and the info lines
 * (actor, area, director, type, writer, company, supervisor, release time, other name).
 */
public class VideoDescModel extends BaseJsonEntity {

	private String desc;
	/**
	 * getInfos returns this same array, not a copy, and setInfos stores the caller's array as
	 * given, so changing an element on either side changes the model.
	 */
	private String[] infos;
	private String actor;
	private String area;
	private String director;
	private String type;
	private String writer;
	private String company;
	private String supervisor;
	/**
	 * The release time as text; it is stored as given, not parsed into a date.
	 */
	private String displayTime;
	private String otherName;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String[] getInfos() {
		return infos;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}
}
