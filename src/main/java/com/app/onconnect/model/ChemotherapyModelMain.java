package com.app.onconnect.model;

import java.io.Serializable;

/**
 * One list entry (category, sub-category, file or news item); lists of these travel in
 * "final_array" extras.
 */
public class ChemotherapyModelMain implements Serializable {

	private String category_id;
	private String title;
	private String description;
	private String file;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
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

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
