package com.talnoro.schema.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.awt.Color;

/** A colour that the renderer of a message tree draws a node's text in. */
public enum ColorFeature implements RenderFeature {
	/** Optional fields are drawn in grey. */
	GRAY_OPTIONALS(Color.GRAY) {
		@Override
		public boolean appliesTo(final MessageFieldNode node) {
			return node.isOptional();
		}
	};

	private final Color m_color;

	ColorFeature(final Color color) {
		m_color = color;
	}

	public Color getColor() {
		return m_color;
	}

	/** @return true when the node is drawn in this feature's colour */
	public abstract boolean appliesTo(MessageFieldNode node);
}
