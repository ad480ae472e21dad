/*
 * Adds a customer attribute of type Customer to an Order class while no Customer class exists in
 * the package. It then checks that the reference's new type lands in that same package. Every
 * callback method does nothing, so the test sees only what addAllAttributes does to the classifier
 * list.
 */
package com.talnoro.ghTester.datamodel.wizard;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.junit.jupiter.api.Test;

/** The wizard's new attributes go into the data model's package. */
class AddToDataModelUtilsTest {

	@Test
	void aReferredTypeThatIsNoEntityYetGoesIntoThePackage() {
		final EPackage model = EcoreFactory.eINSTANCE.createEPackage();
		final EClass order = ECoreUtils.createEClass("Order");
		model.getEClassifiers().add(order);
		// Entity name to attribute name to type name, each level sorted by key; here Order gets
		// customer of type Customer.
		final SortedMap<String, SortedMap<String, String>> attributes = new TreeMap<>();
		attributes.put("Order", new TreeMap<>());
		attributes.get("Order").put("customer", "Customer");

		// The classifier list passed is the package's own live list, so classes added to it join
		// the package.
		AddToDataModelUtils.addAllAttributes(model.getEClassifiers(), attributes, new CreateEntityCallback() {
			@Override public void createEntity(EClassifier classifier) { }
			@Override public void createEAttribute(EClassifier entity, EAttribute attribute) { }
			@Override public void createEReference(EClassifier entity, EReference reference, Cardinality direction) { }
			@Override public void commit() { }
			@Override public void begin() { }
		});

		// The cast holds only if an attribute whose type names no existing entity becomes a
		// reference to a class.
		final EReference customer = (EReference) order.getEStructuralFeature("customer");
		// assertSame on the package: the new Customer class must sit in this model rather than in
		// no package.
		assertSame(model, customer.getEReferenceType().getEPackage());
	}
}
