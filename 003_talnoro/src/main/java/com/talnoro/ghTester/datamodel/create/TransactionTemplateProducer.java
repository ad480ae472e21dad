package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.datamodel.wizard.entity.EntityModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClassifier;

/**
 * Lazily builds a shared bean provider, model generator and merged transaction patterns. The
 * patterns are computed once from the subclass's samples and are then reused by preview and
 * produce.
 */
public interface TransactionTemplateProducer {

	abstract class Abstract implements TransactionTemplateProducer {
		private ModelGenerator builder = null;
		private BeanProvider beanProvider = null;
		/**
		 * Stays null until the first transactions() call; merging feeds the generator's data
		 * creators.
		 */
		private List<TransactionPattern> transactions = null;
		/**
		 * Ensures onProduce fires on the first produce call only.
		 */
		private boolean once = false;

		protected final BeanProvider getBeanProvider() {
			if(beanProvider == null) {
				beanProvider = new BeanProvider();
			}
			return beanProvider;
		}

		protected final ModelGenerator builder() {
			if(builder == null) {
				builder = GenerateDataModelUtils.newModelGenerator();
			}
			return builder;
		}

		protected final Iterable<TransactionPattern> transactions() {
			if(this.transactions == null) {
				this.transactions = GenerateDataModelUtils.mergeTransactions(samples(), builder(), getBeanProvider());
			}
			return this.transactions;
		}

		protected abstract Map<RecordingStudioWizardItem.MonitorData, List<Transaction>> samples();
		protected abstract void onProduce();

		@Override
		public final EntityModel previewOfEntityModelResult() {
			// The empty set goes to the data creators through previewDataExtract; whatever classes
			// they leave in it become the previewed entity model.
			transactions(); // populates the builder's data creators before previewing
			final Set<EClassifier> clazzes = new HashSet<EClassifier>();
			builder().previewDataExtract(clazzes);
			return new EntityModel(clazzes);
		}

		@Override
		public final Iterable<TransactionPattern> produce() {
			try {
				return transactions();
			} finally {
				// This runs in finally, so onProduce fires once even if merging throws; later
				// calls skip it.
				if(once == false) {
					once = true;
					onProduce();
				}
			}
		}
	}

	Iterable<TransactionPattern> produce();
	EntityModel previewOfEntityModelResult();
}
