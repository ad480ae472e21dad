package com.talnoro.ghTester.versioncheck;

import com.talnoro.common.Version;
import com.talnoro.common.hosted.ProductInformation;
import com.talnoro.ghTester.versioncheck.persistence.LatestVersionStore;
import com.talnoro.licence.Product;

/**
 * Starts the lookup of a newer version of a product.
 */
public final class NewVersionDetailsFactory {

	private NewVersionDetailsFactory() {
	}

	/**
	 * @param productName a {@link ProductInformation.ProductName}, such as "API"
	 * @param store where the latest version already shown to the user is kept
	 */
	public static NewVersionDetails getNewVersionDetails(String productName, LatestVersionStore store) {
		NewVersionDetails details = new NewVersionDetails(store);
		// ProductInformation looks nothing up without this address, so there is nothing to wait for.
		String address = System.getProperty("product.information.url"); //$NON-NLS-1$
		if (address == null || address.trim().isEmpty()) {
			details.noLookup();
		}
		ProductInformation.getDetails(details, ProductInformation.ProductName.valueOf(productName),
				Product.getProduct().isHCL() ? ProductInformation.Flavor.HCL : ProductInformation.Flavor.IBM, Version.VERSION_STRING);
		return details;
	}
}
