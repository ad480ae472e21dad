/*
 * Builds an in-memory Ecore model in which an order holds any number of items, each with one
 * price. It wraps the model in an adapter over a resolver for those classes, writes the same
 * repeated-field path twice and reads the path back.
 */
package com.talnoro.ghTester.datamodel.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProviders;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolvers;
import com.talnoro.ghTester.datamodel.model.data.IdProvider;
import com.talnoro.ghTester.datamodel.model.data.IdProviders;
import com.talnoro.ghTester.datamodel.model.data.io.DataWriter;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.junit.jupiter.api.Test;

/** A test step's writes into the data model at run time. */
class TagToDataModelAdapterTest {

	@Test
	void eachWriteOfARepeatedFieldStartsAnInstanceOfItsOwn() {
		final EClass item = ECoreUtils.createEClass("Item");
		item.getEStructuralFeatures().add(ECoreUtils.createEAttribute("price", Cardinality.ONE));
		final EClass order = ECoreUtils.createEClass("Order");
		// Cardinality ANY makes items a repeated field, which is what lets the second write to the
		// same path start a new item.
		order.getEStructuralFeatures().add(ECoreUtils.createEReference("items", item, Cardinality.ANY));
		final IdProvider ids = IdProviders.incrementInteger();
		// The lookup function returns an empty map for every query, so nothing already stored is
		// found; the same id provider goes to both the index provider and the resolver.
		final TagToDataModelAdapter model = new TagToDataModelAdapter(EObjectResolvers.create(List.of(order, item),
				EObjectIndexProviders.create(ids, (later, type, data, recurse) -> Collections.emptyMap(), DataWriter.NONE), ids), event -> { }, null);

		model.setValue("Order/items/price", "10");
		// A second price for the same path; the assertion expects a second instance rather than an
		// overwrite of the first.
		model.setValue("Order/items/price", "20");

		// two instances; their prices wait in them until the order is located or inserted
		assertEquals(Arrays.asList(null, null), model.getValue("Order/items/price", null));
	}
}
