package com.talnoro.common.hosted;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up, in the background, whether a newer version of the product is published. The
 * published information is read from the address in the system property
 * {@value #URL_PROPERTY}; with no address set nothing is looked up. The document there lists
 * products:
 *
 * <pre>
 * &lt;products&gt;
 *   &lt;product name="API" flavor="IBM" latestVersion="10.2.3"&gt;HTML telling what is new&lt;/product&gt;
 * &lt;/products&gt;
 * </pre>
 */
public final class ProductInformation {

	private static final String URL_PROPERTY = "product.information.url"; //$NON-NLS-1$

	public enum ProductName {
		API
	}

	public enum Flavor {
		HCL, IBM
	}

	private ProductInformation() {
	}

	/**
	 * Tells the listener, from a background thread, when the information for the product and
	 * flavour names a version newer than currentVersion; otherwise, or when the information
	 * cannot be read, it is not called.
	 */
	public static void getDetails(final ProductInformationListener listener, final ProductName product, final Flavor flavor, final String currentVersion) {
		final String address = System.getProperty(URL_PROPERTY);
		if (address == null || address.trim().isEmpty()) {
			return;
		}
		final Thread thread = new Thread(() -> {
			try {
				final SimpleXMLConfig products = new SimpleXMLConfig();
				products.load(URI.create(address.trim()));
				for (final Config entry : products.getChildrenCalled("product")) { //$NON-NLS-1$
					if (product.name().equals(entry.getString("name")) && flavor.name().equals(entry.getString("flavor"))) { //$NON-NLS-1$ //$NON-NLS-2$
						final String latest = entry.getString("latestVersion"); //$NON-NLS-1$
						if (latest != null && new DecomposedVersion(latest).isNewerThan(new DecomposedVersion(currentVersion))) {
							listener.informationDownloaded(latest, entry.getTextValue());
						}
						return;
					}
				}
			} catch (final Exception e) {
				Logger.getLogger(ProductInformation.class.getName()).log(Level.INFO, "No product information from " + address, e); //$NON-NLS-1$
			}
		}, "Product information"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}
}
