/*
 * Holds a chart template's title, description and name, plus a preview image that each public
 * constructor reads from a java.io.File or an Eclipse workspace IFile and resizes to 250 by 80
 * pixels. Both public constructors pass the strings to the private constructor first and then run
 * the decoded image through loadImage. Any read, decode or resource failure is logged and leaves
 * the image field null, so callers of getTemplatePreviewImage must handle null. Nothing changes
 * after construction.
 */
package com.talnoro.ghTester.plotting.gui.model;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Simply a data holder.
 */
public class ChartTemplateDetails {

	/**
	 * The template preview image
	 */
	private BufferedImage templatePreviewImage;

	private final String name;
	private final String description;
	private final String title;

	private ChartTemplateDetails(final String title, final String description, final String name) {
		this.title = title;
		this.description = description;
		this.name = name;
	}

	public ChartTemplateDetails(final String title, final String description, final String name, final File templatePreviewImage) {
		this(title, description, name);

		try {
			// ImageIO.read returns null when no registered reader accepts the data. loadImage
			// turns that into an IOException, so an unsupported format is logged like any other
			// read failure.
			this.templatePreviewImage = loadImage(ImageIO.read(templatePreviewImage));
		} catch (final IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "An error occurred whilst loading the file " + templatePreviewImage.getAbsolutePath(), e); //$NON-NLS-1$
		} catch (final CoreException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "An error occurred whilst loading the file " + templatePreviewImage.getAbsolutePath(), e); //$NON-NLS-1$
		}

	}

	public ChartTemplateDetails(final String title, final String description, final String name, final IFile templatePreviewImage) {
		this(title, description, name);

		InputStream source = null;
		try {
			// getContents opens a workspace stream that this constructor owns, so the finally
			// block closes it whether or not decoding succeeds.
			source = templatePreviewImage.getContents();
			this.templatePreviewImage = loadImage(ImageIO.read(source));
		} catch (final IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "An error occurred whilst loading the file " + templatePreviewImage.getLocationURI().toString(), e); //$NON-NLS-1$
		} catch (final CoreException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "An error occurred whilst loading the file " + templatePreviewImage.getLocationURI().toString(), e); //$NON-NLS-1$

		} finally {
			// source is still null if getContents itself threw, and then there is nothing to
			// close.
			if (source != null) {
				try {
					source.close();
				} catch (final IOException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to close stream.", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the templatePreviewImage
	 */
	public BufferedImage getTemplatePreviewImage() {
		return this.templatePreviewImage;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Scales the width and height independently to exactly 250 by 80 pixels, so the aspect ratio
	 * is not kept. For example, a 500 by 400 image gets factors 0.5 and 0.2 and comes out 250 by
	 * 80. Nearest-neighbour sampling copies pixels without blending. Passing null as the
	 * destination makes filter allocate a new image.
	 */
	private BufferedImage loadImage(BufferedImage ret) throws IOException, CoreException {
		if (ret == null) {
			throw new IOException("The image format is not supported."); //$NON-NLS-1$
		}

		int currentWidth = ret.getWidth();
		int currentHeight = ret.getHeight();

		// The double literals force floating-point division, so a 1000 pixel wide source gives
		// 0.25 rather than an integer 0.
		double deltaX = 250d / currentWidth;
		double deltay = 80d / currentHeight;

		AffineTransform scale = new AffineTransform();
		scale.setToScale(deltaX, deltay);

		AffineTransformOp op = new AffineTransformOp(scale, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		ret = op.filter(ret, null);

		return ret;
	}
}
