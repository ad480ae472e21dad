package com.hcl.products.onetest.datasets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The description of a data set: its columns, which of them are encrypted (under the key of its
 * classification), where it is shown, and how empty and null values are written. Stored as JSON
 * beside the data ({@code <file>.metadata.json}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSetMetadata {

	private List<String> colHdrs = Collections.emptyList();
	private Set<String> encryptedColumns = new LinkedHashSet<>();
	private String classificationId;
	private String displayPath;
	private boolean emptyStringIsNull;
	private String emptyStringReplacement;
	private String nullReplacement;

	public List<String> getColHdrs() {
		return colHdrs;
	}

	public void setColHdrs(List<String> colHdrs) {
		this.colHdrs = colHdrs;
	}

	public Set<String> getEncryptedColumns() {
		return encryptedColumns;
	}

	public void setEncryptedColumns(Set<String> encryptedColumns) {
		this.encryptedColumns = encryptedColumns;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public boolean isEmptyStringIsNull() {
		return emptyStringIsNull;
	}

	public void setEmptyStringIsNull(boolean emptyStringIsNull) {
		this.emptyStringIsNull = emptyStringIsNull;
	}

	public String getEmptyStringReplacement() {
		return emptyStringReplacement;
	}

	public void setEmptyStringReplacement(String emptyStringReplacement) {
		this.emptyStringReplacement = emptyStringReplacement;
	}

	public String getNullReplacement() {
		return nullReplacement;
	}

	public void setNullReplacement(String nullReplacement) {
		this.nullReplacement = nullReplacement;
	}
}
