/*
 * Holds one calendar event's time, title and description as strings, each null until set.
 * CalanderAdapter shows the time and title.
 */
package com.pojo;

/**
 * One conference calendar event.
 */
public class Pojo_Calander {

	private String time;
	private String title;
	private String description;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
