/*
 * Declares the steps for turning recorded transactions into transaction pattern templates with a
 * BeanProvider, and for writing a data extract to a project location or previewing one from
 * classifiers.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClassifier;

public interface ModelGenerator {

    Collection<TransactionPattern> buildTemplates(List<Transaction> transactions, BeanProvider provider, String rrPattern);

    void writeDataExtract(IProject project, String location);

    void previewDataExtract(Collection<EClassifier> eClassifiers);

}
