package com.talnoro.schema.gui.roots;

import javax.swing.JTree;

/** Adds behaviour, such as a pop-up menu, to the tree of a schema root's preview. */
public interface ISchemaRootPreviewCustomizer {

	void customizer(JTree tree);
}
