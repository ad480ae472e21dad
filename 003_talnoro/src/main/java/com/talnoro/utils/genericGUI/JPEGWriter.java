/*
 * Paints a component into an RGB image of its current size and saves it as a JPEG; the constructor
 * fixes the component and file, and toOutput does the work.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a picture of a component, at its current size, to a JPEG file.
 */
public class JPEGWriter {

	private final Component m_component;
	private final File m_file;

	public JPEGWriter(Component component, File file) {
		m_component = component;
		m_file = file;
	}

	public void toOutput() throws IOException {
		// A component not yet laid out is 0x0, which BufferedImage rejects, so it becomes 1x1.
		int width = Math.max(1, m_component.getWidth());
		int height = Math.max(1, m_component.getHeight());
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			// Pixels the component leaves unpainted take its background, or white when it has
			// none.
			g.setColor(m_component.getBackground() == null ? java.awt.Color.WHITE : m_component.getBackground());
			g.fillRect(0, 0, width, height);
			m_component.paint(g);
		} finally {
			g.dispose();
		}
		// ImageIO.write returns false rather than throwing when no JPEG writer is found.
		if (!ImageIO.write(image, "jpg", m_file)) {
			throw new IOException("No JPEG writer for " + m_file);
		}
	}
}
