package com.ibm.greenhat.metric.client;

import com.ibm.greenhat.quota.PriceModel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** Issues the permits of one metered resource. Built by its session's {@link Builder}. */
public abstract class Tracker implements PermitIssuer {

	/** The settings of a tracker; {@link #build()} is the session's. */
	public abstract static class Builder {
		private final PriceModel priceModel;
		private final String typeId;
		private final Metric metricUnit;
		private final Metric maxMetricPerTick;
		private final List<ResourceRef> refs;
		private WaitHandler waitHandler;

		/** @throws IllegalArgumentException where the resource path breaks its types' rules */
		protected Builder(PriceModel priceModel, String typeId, Metric metricUnit, Metric maxMetricPerTick,
				ResourceRef... refs) {
			ResourceRef.checkPath(refs);
			this.priceModel = Objects.requireNonNull(priceModel, "priceModel");
			this.typeId = Objects.requireNonNull(typeId, "typeId");
			this.metricUnit = Objects.requireNonNull(metricUnit, "metricUnit");
			this.maxMetricPerTick = maxMetricPerTick;
			this.refs = Arrays.asList(refs.clone());
		}

		public Builder setWaitHandler(WaitHandler waitHandler) {
			this.waitHandler = waitHandler;
			return this;
		}

		public abstract Tracker build() throws IllegalStateException;
	}

	private final PriceModel priceModel;
	private final String typeId;
	private final Metric metricUnit;
	private final Metric maxMetricPerTick;
	private final List<ResourceRef> refs;
	private final WaitHandler waitHandler;

	protected Tracker(Builder builder) {
		this.priceModel = builder.priceModel;
		this.typeId = builder.typeId;
		this.metricUnit = builder.metricUnit;
		this.maxMetricPerTick = builder.maxMetricPerTick;
		this.refs = builder.refs;
		this.waitHandler = builder.waitHandler;
	}

	public PriceModel getPriceModel() {
		return priceModel;
	}

	public String getTypeId() {
		return typeId;
	}

	public Metric getMetricUnit() {
		return metricUnit;
	}

	public Metric getMaxMetricPerTick() {
		return maxMetricPerTick;
	}

	public List<ResourceRef> getResourcePath() {
		return refs;
	}

	/** @return the handler told of each wait, or null */
	public WaitHandler getWaitHandler() {
		return waitHandler;
	}
}
