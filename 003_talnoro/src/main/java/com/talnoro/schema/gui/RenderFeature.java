package com.talnoro.schema.gui;

/**
 * A feature that the renderer of a message tree may show on a node: a colour ({@link ColorFeature}) or
 * an icon ({@link IconFeature}).
 */
public interface RenderFeature {
}
