/*
 * Ties itself to its GetResourceDetails request through the correlation id passed to its
 * constructor. Its list of Details stays null until setDetails is called. Each Details names a
 * resource and, through its DetailsType, tells whether path and type or the error hold the answer.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

import java.io.Serializable;
import java.util.List;

/** The reply to GetResourceDetails: one Details for each resource asked for. */
public class GetResourceDetailsResponse extends Message {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setDetails is called, so a reader must handle a response that was sent with no
	 * details.
	 */
	private List<Details> details;

	public GetResourceDetailsResponse(final String correlationId) {
		setCorrelationId(correlationId);
	}

	public List<Details> getDetails() {
		return details;
	}

	public void setDetails(final List<Details> details) {
		this.details = details;
	}

	/** A resource's path and type, or the error met looking for it. */
	public static class Details implements Serializable {

		private static final long serialVersionUID = 1L;

		public enum DetailsType {
			RESOURCE, ERROR
		}

		private final String resource;
		/**
		 * Only resource is set by the constructor; detailsType, path, type and error stay null
		 * until their setters are called, so a reader should check detailsType first.
		 */
		private DetailsType detailsType;
		private String path;
		private String type;
		private String error;

		public Details(final String resource) {
			this.resource = resource;
		}

		public String getResource() {
			return resource;
		}

		public DetailsType getDetailsType() {
			return detailsType;
		}

		public void setDetailsType(final DetailsType detailsType) {
			this.detailsType = detailsType;
		}

		public String getPath() {
			return path;
		}

		public void setPath(final String path) {
			this.path = path;
		}

		public String getType() {
			return type;
		}

		public void setType(final String type) {
			this.type = type;
		}

		public String getError() {
			return error;
		}

		public void setError(final String error) {
			this.error = error;
		}
	}
}
