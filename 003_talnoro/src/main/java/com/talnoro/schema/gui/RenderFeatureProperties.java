package com.talnoro.schema.gui;

import java.util.ArrayList;
import java.util.List;

/** A render feature as one renderer shows it: turned on or off, and with its own tool tip. */
public class RenderFeatureProperties {

	private final RenderFeature m_feature;
	private boolean m_enabled = true;
	private String m_tooltip;

	public RenderFeatureProperties(final RenderFeature feature) {
		m_feature = feature;
	}

	public RenderFeature getFeature() {
		return m_feature;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public String getTooltip() {
		return m_tooltip;
	}

	/** @return the features, each turned on and with no tool tip */
	public static List<RenderFeatureProperties> asWrappedList(final RenderFeature[] features) {
		final List<RenderFeatureProperties> ret = new ArrayList<RenderFeatureProperties>(features.length);
		for (final RenderFeature feature : features) {
			ret.add(new RenderFeatureProperties(feature));
		}
		return ret;
	}

	/** Turns the feature off in the list. */
	public static void disable(final RenderFeature feature, final List<RenderFeatureProperties> props) {
		for (final RenderFeatureProperties p : props) {
			if (p.m_feature == feature) {
				p.m_enabled = false;
			}
		}
	}

	/** Gives the feature that tool tip in the list. */
	public static void setTooltip(final RenderFeature feature, final String tooltip, final List<RenderFeatureProperties> props) {
		for (final RenderFeatureProperties p : props) {
			if (p.m_feature == feature) {
				p.m_tooltip = tooltip;
			}
		}
	}
}
