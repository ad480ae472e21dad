package com.talnoro.utils.genericGUI;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Loads icons by resource path (such as the {@link SharedImages} ones) and keeps each one once.
 * A path that names no resource gives an empty, transparent 16x16 icon, so a screen still opens
 * when its art is absent.
 */
public final class ImageRegistry {

	private static final Logger LOGGER = Logger.getLogger(ImageRegistry.class.getName());
	private static final Map<String, ImageIcon> s_icons = new ConcurrentHashMap<String, ImageIcon>();

	private ImageRegistry() {
	}

	public static ImageIcon getImage(SharedImages image) {
		return getImage(null, image.getFullPath());
	}

	/**
	 * @param path a class-path resource path, such as "com/talnoro/ghTester/images/delete.png".
	 */
	static ImageIcon getImage(String path) {
		return getImage(null, path);
	}

	/**
	 * @param bundleId the symbolic name of the bundle that holds the image, or null for the class path.
	 * @param path the image's path inside that bundle or on the class path.
	 */
	static ImageIcon getImage(String bundleId, String path) {
		if (path == null) {
			return missingIcon();
		}
		String key = bundleId == null ? path : bundleId + ':' + path;
		ImageIcon icon = s_icons.get(key);
		if (icon == null) {
			URL url = findResource(bundleId, path);
			if (url == null) {
				LOGGER.log(Level.FINE, "No image at " + key);
				icon = missingIcon();
			} else {
				icon = new ImageIcon(url);
			}
			s_icons.put(key, icon);
		}
		return icon;
	}

	private static URL findResource(String bundleId, String path) {
		String relative = path.startsWith("/") ? path.substring(1) : path;
		if (bundleId != null) {
			try {
				Bundle bundle = Platform.getBundle(bundleId);
				if (bundle != null) {
					URL url = bundle.getEntry(relative);
					if (url == null) {
						url = bundle.getResource(relative);
					}
					if (url != null) {
						return url;
					}
				}
			} catch (RuntimeException | LinkageError e) {
				// no running platform: fall back to the class path
			}
		}
		URL url = ImageRegistry.class.getClassLoader().getResource(relative);
		if (url == null && Thread.currentThread().getContextClassLoader() != null) {
			url = Thread.currentThread().getContextClassLoader().getResource(relative);
		}
		return url;
	}

	private static ImageIcon s_missing;

	private static synchronized ImageIcon missingIcon() {
		if (s_missing == null) {
			s_missing = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		return s_missing;
	}
}
