/*
 * Tracks, for each CentraSite result publisher, which resource is its certification suite. The ID
 * itself is stored in that publisher's settings inside the project definition. One instance per
 * application model is created by CertificationSuiteRegistryFactory and fetched through
 * getInstance. setCertificationSuiteId first fires a vetoable change keyed by the publisher name,
 * then writes the ID, marks the project changed and rebuilds the replaced suite's item. Static
 * helpers answer "is this a suite" questions from a definition or an editable resource.
 */
package com.talnoro.ghTester.gui.resultpublisher.centrasite;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelListenerFactoryRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherSettings;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

public class CertificationSuiteRegistry implements IApplicationModelListener {

	public static String getCertificationSuiteId(ResultPublisherDefinition def) {
		
		// A null or non-CentraSite definition yields null, since instanceof is false for both.
		if(def instanceof CentraSiteResultPublisherDefinition) {
			CentraSiteResultPublisherDefinition centrasite = (CentraSiteResultPublisherDefinition)def;
			CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings)centrasite.getSettings();
			return settings.getCertificationSuiteId();
		}
		
		return null;
	}
	
	public static CertificationSuiteRegistry getInstance(IApplicationModel model) {
		// The cast works only because the listener stored under REGISTRY_ID is the one
		// CertificationSuiteRegistryFactory creates.
		return (CertificationSuiteRegistry)ApplicationModelListenerFactoryRegistry.getInstance(model, CertificationSuiteRegistryFactory.REGISTRY_ID);
	}
	
	public static CertificationSuiteRegistry getInstance(Project project) {
		return getInstance(project.getApplicationModel());
	}
	
	public static boolean isCertificationSuite(ResultPublisherDefinition def) {
		return (getCertificationSuiteId(def) != null);
	}

	/**
	 * True when the resource is the certification suite of any publisher in its project.
	 */
	public static boolean isCertificationSuite(EditableResource suiteResource) {
		return getInstance(suiteResource.getProject()).isCertificationSuiteId(suiteResource.getID());
	}
	
	public static boolean isCertificationSuite(EditableResource resource, ResultPublisherReportSettings settings) {
		return getInstance(resource.getProject()).isCertificationSuite(settings.getResultPublisherDefinition(), resource.getID());
	}
	
	/**
	 * Property names are publisher names, so listeners subscribe to a single publisher's suite
	 * changes.
	 */
	private final VetoableChangeSupport support = new VetoableChangeSupport(this);

	private final IApplicationModel model;
	
	private final Project project;
	
	public CertificationSuiteRegistry(Project project, IApplicationModel model) {
		this.project = project;
		this.model = model;
	}
	
	public void addVetoableChangeListener(String resultPublisherName, VetoableChangeListener listener) {
		support.addVetoableChangeListener(resultPublisherName, listener);
	}

	public void applicationItemEvent(ApplicationModelEvent event) {
	}

	public String getCertificationSuiteId(CentraSiteResultPublisherReportSettings settings) {
		return getCertificationSuiteId(settings.getResultPublisherDefinition());
	}
	
	public String getCertificationSuiteId(String resultPublisherName) {
		ResultPublishers resultPublishers = project.getProjectDefinition().getResultPublishers();
		if(resultPublishers != null) {
			// The lookup result goes through the static overload, so an unknown or non-CentraSite
			// publisher yields null.
			return getCertificationSuiteId(resultPublishers.getResultPublisherByName(resultPublisherName));
		}
		return null;
	}
	
	public boolean isCertificationSuite(ResultPublisherDefinition publisher, String resourceId) {
		// resourceId must be non-null, because equals is called on it.
		return (resourceId.equals(getCertificationSuiteId(publisher)));
	}
	
	public boolean isCertificationSuiteId(String resourceId) {
		ResultPublishers resultPublishers = this.project.getProjectDefinition().getResultPublishers();
		if(resultPublishers != null) {
			for(ResultPublisherDefinition def : resultPublishers.getResultPublisherDefinitions()) {
				// Stops at the first publisher whose suite ID matches; resourceId must be
				// non-null.
				if(resourceId.equals(getCertificationSuiteId(def))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isCertificationSuiteId(String resultPublisherName, String resourceId) {
		// Unlike the overloads above, a null resourceId is accepted and gives false.
		return resourceId != null && resourceId.equals(getCertificationSuiteId(resultPublisherName));
	}
	
	public void removeVetoableChangeListener(String resultPublisherName, VetoableChangeListener listener) {
		support.removeVetoableChangeListener(resultPublisherName, listener);
	}
	
	public void setCertificationSuiteId(String resultPublisherName, String resourceId)
			throws PropertyVetoException {
		
		String oldId = getCertificationSuiteId(resultPublisherName);
		String newId = resourceId;
		
		// When both IDs are null nothing is fired or written.
		if(oldId != null || newId != null) {
			// A veto throws PropertyVetoException before the project is touched.
			// VetoableChangeSupport fires nothing when the old and new values are equal and
			// non-null.
			support.fireVetoableChange(resultPublisherName, oldId, newId);

			// Written even when the ID is unchanged, which still marks the project as changed.
			setCertificationSuiteInProject(resultPublisherName, resourceId);
		
			// Only a real replacement rebuilds the old suite's item: "A" to "B" rebuilds A, while
			// "A" to null or null to "B" does not.
			if(oldId != null && newId != null && !oldId.equals(newId)) {
				try {
					// A rebuild failure is ignored; the new ID is already stored by this point.
					model.rebuildItem(oldId);
				} catch(ApplicationModelException ame) {
				}
			}
		}
	}

	private void setCertificationSuiteInProject(String publisherName, String suiteId) {
		ResultPublishers resultPublishers = project.getProjectDefinition().getResultPublishers();
		if(resultPublishers != null) {
			ResultPublisherDefinition def = resultPublishers.getResultPublisherByName(publisherName);
			// Only CentraSite definitions hold a suite ID, so for any other publisher the project
			// is not marked changed.
			if(def instanceof CentraSiteResultPublisherDefinition) {
				CentraSiteResultPublisherDefinition centrasite = (CentraSiteResultPublisherDefinition)def;
				CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings)centrasite.getSettings();
				settings.setCertificationSuiteId(suiteId);
				
				project.getProjectDefinition().setHasChanged(true);
			}
		}
	}
}
