package com.talnoro.eclipse.jface.resource;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/** Describes the image of an action: made from an image, or loaded from the class path on demand. */
public abstract class ImageDescriptor {

	/** @return the image, or null when it cannot be had */
	public abstract Image createImage();

	public static ImageDescriptor createFromImage(final Image image) {
		return new ImageDescriptor() {
			@Override
			public Image createImage() {
				return image;
			}
		};
	}

	/** @param path a resource on the class path, such as "com/talnoro/ghTester/images/run.png" */
	public static ImageDescriptor createFromURL(final String path) {
		return new ImageDescriptor() {
			private Image m_image;

			@Override
			public synchronized Image createImage() {
				if (m_image == null) {
					final URL url = ImageDescriptor.class.getClassLoader().getResource(path);
					if (url != null) {
						m_image = new ImageIcon(url).getImage();
					}
				}
				return m_image;
			}
		};
	}
}
