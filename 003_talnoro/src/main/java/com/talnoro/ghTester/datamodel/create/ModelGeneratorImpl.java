/*
 * Collects data creators while templates are built from recorded transactions, then runs them
 * against the classes of an entity model. Each buildTemplates call adds the extractors and
 * finalizers it gets back to two lists kept for the generator's lifetime, so buildTemplates must
 * run before writeDataExtract or previewDataExtract has anything to do. Writing runs both lists
 * against a factory backed by an ID index and a named data reader and writer. Previewing runs only
 * the extractors against stub objects that hold no values, so only the classes the creators touch
 * matter.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.datamodel.model.data.EFactories;
import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProvider;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndexProviders;
import com.talnoro.ghTester.datamodel.model.data.EObjectManagement;
import com.talnoro.ghTester.datamodel.model.data.IdProvider;
import com.talnoro.ghTester.datamodel.model.data.IdProviders;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.datamodel.model.data.io.DataIOs;
import com.talnoro.ghTester.datamodel.model.data.singleton.DataSingletons;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;

final class ModelGeneratorImpl implements ModelGenerator {

	/**
	 * Outcome of building templates; the two creator collections may be null, and callers must
	 * check them before use.
	 */
	static interface Result {
		Collection<TransactionPattern> getTransactionPattern();
		Collection<DataCreator> getDataExtractor();
		Collection<DataCreator> getTemplateFinalizer();
	}


	/**
	 * Extractors from every buildTemplates call, in call order; nothing here clears them, so
	 * repeated builds add more creators.
	 */
	private final List<DataCreator> dataCreators = new ArrayList<DataCreator>();
	/**
	 * Template finalizers; writeDataExtract runs them after all extractors, and previewDataExtract
	 * never runs them.
	 */
	private final List<DataCreator> messageUpdaters = new ArrayList<DataCreator>();

	@Override
	public Collection<TransactionPattern> buildTemplates(final List<Transaction> transactionSamples, final BeanProvider beanProvider, final String operationName) {
		// The default entity mapping is built from the same bean provider and operation name that
		// drive template production.
		final Result result = GenerateDataModelUtils.produceTemplatesFromSamples(
				transactionSamples, beanProvider, GenerateDataModelUtils.newDefaultEntityMapping(beanProvider, operationName));
		if(result.getDataExtractor() != null) {
			dataCreators.addAll(result.getDataExtractor());
		}
		if(result.getTemplateFinalizer() != null) {
			messageUpdaters.addAll(result.getTemplateFinalizer());
		}
		return result.getTransactionPattern();
	}

	@Override
	public void writeDataExtract(final IProject project, final String name) {
		// The visitor gets the classifiers of the named model and runs the creators inside
		// writeNamedModel.
		ModelIOs.writeNamedModel(project, name, new Visitor<Collection<EClassifier>>() {
			@Override
			public void visit(final Collection<EClassifier> clazzes) {
				// IDs come from an incrementing integer provider shared by the index and the
				// factory, so both hand out numbers from one sequence.
				final IdProvider ids = IdProviders.incrementInteger();
				final EObjectIndexProvider idIndex =
					EObjectIndexProviders.create(ids, DataIOs.createNamedDataReader(project, name), DataIOs.createNamedDataWriter(project, name));
				// The factory is wrapped with the index and ID provider, so objects made here go
				// through the index that is flushed below.
				final EFactory<ManagedEObject> factory = DataSingletons.singleton(EFactories.create(), idIndex, ids);
				ModelGeneratorImpl.runDataCreators(clazzes, dataCreators, factory);
				// Updaters run after the extractors with the same factory, so they see the objects
				// the extractors created.
				ModelGeneratorImpl.runDataCreators(clazzes, messageUpdaters, factory);
				// Flushing comes last, after both creator passes, so changes from either pass go
				// out through the named data writer.
				idIndex.flush();
			}});
	}

	@Override
	public void previewDataExtract(final Collection<EClassifier> clazzes) {
		// Each create call returns a new stub, so creators can walk feature values without a
		// backing store.
		runDataCreators(clazzes, dataCreators, new EFactory<ManagedEObject>() {
			@Override
			public ManagedEObject create(final EClass type) {
				return new ManagedEObject() {
					@Override
					public EClass eClass() {
						return type;
					}
					@Override
					public Object eGet(final EStructuralFeature feature) {
						return eGet(feature, false);
					}
					@Override
					public Object eGet(final EStructuralFeature feature, final boolean resolve) {
						// An upper bound of -1 marks a many-valued feature; it gets a new empty
						// list on each read so creators can iterate it, and anything added is
						// dropped. Single-valued features read as null.
						if(feature.getUpperBound() == -1) {
							return new ArrayList<Object>();
						} else {
							return null;
						}
					}
					@Override
					public void eSet(final EStructuralFeature feature, final Object value) {}
					@Override
					public boolean eIsSet(final EStructuralFeature feature) {
						return false;
					}
					@Override
					public boolean eIsProxy() {
						return false;
					}
					@Override
					public Number getId() {
						return null;
					}
					@Override
					public void setId(final Number id) {
					}

					@Override
					public void setId(final String newId) {
					}

					@Override
					public void remove() {
					}
					@Override
					public void persist() {
					}
					@Override
					public void write(final EStructuralFeature attribute,
							final Object value) {
					}
					@Override
					public boolean isPersisted() {
						return false;
					}

					@Override
					public PairValue<EObjectManagement.Result, Set<Number>> search() {
						return null;
					}};
			}});
	}

	/**
	 * One Services instance is built from the classes and factory, and every creator in the
	 * iterable runs against it in iteration order.
	 */
	private static void runDataCreators(final Collection<EClassifier> clazzes, final Iterable<DataCreator> dataCreators, final EFactory<ManagedEObject> factory) {
		final DataCreator.Services srv = DataCreator.ServicesFactory.newInstance(clazzes, factory);
		for(final DataCreator run : dataCreators) {
			run.run(srv);
		}
	}
}
