package com.talnoro.ghTester.datamodel.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.datamodel.addschema.ui.wizard.AddToDataModelWizard.ContextKeys;
import com.talnoro.ghTester.datamodel.addschema.ui.wizard.SummaryWizardPanel;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.utils.PairValue;
import com.talnoro.wizard.WizardContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data model wizard's last step in the built product: the fields of an order message, with
 * its customer, mapped to two new entities, an association between them and their attributes;
 * then a second run that adds attributes to the existing entities.
 */
class AddToDataModelIT {

	@TempDir
	Path temp;

	@Test
	void twoEntitiesWithAttributesAndAnAssociationGoIntoTheModelAndItsCsvFiles() throws Exception {
		final Object[] result = ProductHarness.launch(temp, AddToDataModelIT.class, List.of("-Djava.awt.headless=true"),
				temp.resolve("Shop").toString());
		final String output = (String) result[1];
		assertEquals(0, result[0], output);
		assertTrue(output.contains("class Customer: email, name, phone"), output);
		assertTrue(output.contains("class Order: customer->Customer, customer1, id, total"), output);
		assertTrue(output.contains("Customer.csv: NULL,email,name,phone"), output);
		assertTrue(output.contains("Order.csv: NULL,customer,id,total,customer1"), output);
	}

	/** In the product: the wizard's panels as the user fills them in. */
	public static int inProduct(String[] args) throws Exception {
		final IProject project = ProductHarness.open(new File(args[0]), "Shop").getProject().getRoot();
		// the fields of the schema preview that the user selected, and the message nodes among them
		finish(project, fields("id", "total", "customer", "customer/name", "customer/email"), (root, entities) -> {
			final Entity order = entities.createEntity("Order");
			final Entity customer = entities.createEntity("Customer");
			map(root, "id", order, order.createAttribute("id"));
			map(root, "total", order, order.createAttribute("total"));
			map(root, "customer", order, order.createAttribute("customer", () -> customer));
			map(root, "customer/name", customer, customer.createAttribute("name"));
			map(root, "customer/email", customer, customer.createAttribute("email"));
		});
		// an existing entity gets a new attribute; a field named as an existing association gets a name of its own
		finish(project, fields("phone", "ref"), (root, entities) -> {
			final Entity customer = entities.createEntity("Customer");
			map(root, "phone", customer, customer.createAttribute("phone"));
			final Entity order = entities.createEntity("Order");
			map(root, "ref", order, order.createAttribute("customer"));
		});

		for (EClass type : ModelIOs.readModel(ModelIOs.openNamedModelStream(project, "Sales", true))) {
			final List<String> features = new ArrayList<>();
			for (EStructuralFeature feature : type.getEStructuralFeatures()) {
				features.add(feature.getName() + (feature.getEType() instanceof EClass ? "->" + feature.getEType().getName() : ""));
			}
			features.sort(null);
			System.out.println("class " + type.getName() + ": " + String.join(", ", features));
		}
		for (File csv : project.getFolder("DataModels/Sales").getLocation().toFile().listFiles((d, n) -> n.endsWith(".csv"))) {
			System.out.println(csv.getName() + ": " + Files.readAllLines(csv.toPath()).get(0));
		}
		return 0;
	}

	private interface Mapping {
		void apply(DefaultMutableTreeNode root, EntityModel entities);
	}

	private static List<PairValue<List<String>, Boolean>> fields(String... paths) {
		final List<PairValue<List<String>, Boolean>> rows = new ArrayList<>();
		for (String path : paths) {
			final List<String> names = new ArrayList<>(List.of("order"));
			names.addAll(Arrays.asList(path.split("/")));
			rows.add(PairValue.of(names, path.equals("customer")));
		}
		return rows;
	}

	/** Sets the entity and attribute of a node as the mappings table does. */
	private static void map(DefaultMutableTreeNode root, String path, Entity entity, Object attribute) {
		TreeNode node = root;
		for (String name : path.split("/")) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (((Node) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).getIdentity().getName().equals(name)) {
					node = node.getChildAt(i);
				}
			}
		}
		final var table = AddToDataModelUtils.asTreeTableModel(root, AddToDataModelUtils.AddToDataModelColumns.DATA_MODEL_ADD_TO);
		table.setValueAt(entity, node, 1);
		table.setValueAt(attribute, node, 2);
	}

	/** The model name panel's processing with the data model Sales, the mappings, then the summary's finish. */
	private static void finish(IProject project, List<PairValue<List<String>, Boolean>> fields, Mapping mapping) {
		final WizardContext context = new WizardContext();
		context.setAttribute(ContextKeys.PROJECT, project);
		context.setAttribute(ContextKeys.DATA_MODEL_NAME, "Sales");
		context.setAttribute(ContextKeys.TARGET_NAMESPACE, "urn:shop");
		final DefaultMutableTreeNode root = AddToDataModelUtils.asTree(fields);
		context.setAttribute(ContextKeys.ROOT, root);
		mapping.apply(root, new EntityModel(ModelIOs.readModel(ModelIOs.openNamedModelStream(project, "Sales", false))));
		new SummaryWizardPanel(context).processFinish(new NullProgressMonitor());
	}
}
