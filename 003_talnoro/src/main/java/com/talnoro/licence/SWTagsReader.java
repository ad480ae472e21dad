package com.talnoro.licence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the software identification tags (ISO/IEC 19770-2 "*.swidtag" files) that an installation
 * keeps, and tells which known products they name.
 */
public class SWTagsReader {

	private static final Logger LOGGER = Logger.getLogger(SWTagsReader.class.getName());

	/**
	 * The products a tag can name, matched on the end of the tag's product title.
	 */
	public enum Product {
		RATIONAL_TEST_VIRTUALIZATION_SERVER,
		RATIONAL_TEST_VIRTUALIZATION_AGENT;

		/**
		 * Whether the tag alone licenses the product. The server and agent are licensed through the
		 * licensing system like the workbench, so no tag passes the check.
		 */
		public boolean isLicencedWithoutRclCheck() {
			return false;
		}

		static Product forTitle(String title) {
			String normalised = title.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_");
			for (Product product : values()) {
				if (normalised.endsWith(product.name())) {
					return product;
				}
			}
			return null;
		}
	}

	private final File folder;

	public SWTagsReader(File folder) {
		this.folder = folder;
	}

	/**
	 * The known products named by the tag files of the folder, in file name order; none when the
	 * folder does not exist.
	 */
	public List<Product> readTags() throws IOException {
		List<Product> products = new ArrayList<Product>();
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".swidtag"));
		if (files == null) {
			return products;
		}
		java.util.Arrays.sort(files);
		for (File file : files) {
			Product product = Product.forTitle(readTitle(file));
			if (product != null) {
				products.add(product);
			}
		}
		return products;
	}

	/**
	 * The 2015 form names the product in the root's "name" attribute, the 2009 form in a
	 * product_title element.
	 */
	private static String readTitle(File file) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
			if (root.hasAttribute("name")) {
				return root.getAttribute("name");
			}
			NodeList titles = root.getElementsByTagNameNS("*", "product_title");
			return titles.getLength() > 0 ? titles.item(0).getTextContent() : "";
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read the tag " + file, e);
		}
	}

	/**
	 * The first known product that the installation's tags name, or null when there is none or
	 * the installation cannot be read.
	 */
	public static Product getProduct() {
		try {
			List<Product> products = new SWTagsReader(new File(Platform.getInstallLocation().getURL().getPath(), "iso-swid/")).readTags();
			return products.isEmpty() ? null : products.get(0);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No software identification tags", e);
			return null;
		}
	}
}
