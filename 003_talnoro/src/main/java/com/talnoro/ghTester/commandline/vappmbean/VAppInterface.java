/*
 * Publishes per-stub controls for one running vApp suite over JMX. The constructor listens for
 * jobs that the suite creates. For each test task job it records the JobData and looks up the HTTP
 * port, both keyed by the stub's id, in maps that JMX calls later read. Response time calls reach
 * the stub's SleepActionProperties through the variable "__stubResponseTimeProperty" in the job's
 * test context. Every query for a stub not yet recorded returns -1, or false for
 * changeResponseTimes.
 */
package com.talnoro.ghTester.commandline.vappmbean;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.JobCreationListener;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.management.Manager;

import java.util.concurrent.ConcurrentHashMap;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class VAppInterface implements VAppInterfaceMBean {
	
	/**
	 * Filled only from the job creation listener; entries are never removed in this class.
	 */
	private final ConcurrentHashMap<String, JobData> m_stubIdToJobData;
	private final ConcurrentHashMap<String, Integer> m_stubIdToHttpPort;
	private final Project m_project;
	private final String m_vAppId;
	
	private VAppInterface(final Project project, final SuiteJob tsj) {	
		m_project = project;
		m_stubIdToJobData = new ConcurrentHashMap<String, JobData>();
		m_stubIdToHttpPort = new ConcurrentHashMap<String, Integer>();
		// The suite's own application item id, later paired with each stub id to find that stub's
		// input source.
		m_vAppId = tsj.getData().getApplicationItem().getID();
		
		tsj.addJobCreationListener(new JobCreationListener() {
			@Override
			public void jobCreated(final ILaunch job) {
				if(job.getData().isTestTaskJob()) {
					X_registerOperation(job.getData());
				}
			}
		});
	}
	
	/**
	 * The port is stored before the JobData, and a stub id seen again overwrites both entries.
	 */
	private void X_registerOperation(final JobData jobData) {
		final String stubId = jobData.getApplicationItem().getID();
		X_setHttpPortForStub(stubId);
		m_stubIdToJobData.put(stubId, jobData);
	}
	
	private void X_setHttpPortForStub(final String stubId) {
		// Stays -1 when the resource is not Recordable or when any step of the lookup throws, and
		// the -1 is still stored.
		Integer port = -1;
		try{
			//get transport
			final String operationId = StubV2Utils.getInputSourceId(m_vAppId,stubId);
			final EditableResource opDef = m_project.getApplicationModel().getEditableResource(operationId);
			if(opDef instanceof Recordable) {
				final MEPProperties mep = ((Recordable)opDef).getProperties();
				final String transportId =  mep.getStubEndpointGetter(0).getTransportID();
				final Environment env = m_project.getEnvironmentRegistry().getEnvironment();
				final IApplicationModel model = m_project.getApplicationModel();
				final TransportManager transportManager = m_project.getTransportManager(env.getId());
				// The transport is resolved from the first stub endpoint only, in the environment
				// the registry returns.
				final Transport transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, transportId, env, model );

				//get port
				final Config tCfg =  transport.saveState(new SimpleXMLConfig());
				// A transport config without an httpPort entry gives 80.
				final String strPort = tCfg.getString("httpPort", "80");
				port = Integer.parseInt(strPort);
			}
		}catch(final Exception ex){
			ex.printStackTrace();
		}
		
		m_stubIdToHttpPort.put(stubId, port);
	}
	
	/**
	 * Null when no test task job has been recorded for the id.
	 */
	private TestContext X_getContext(final String stubId) {
		final JobData jd = m_stubIdToJobData.get(stubId);
		if(jd == null) {
			return null;
		}
		return jd.getTestTask().getContext();
	}
	
	private SleepActionProperties X_getResponseTimeProperties(final String stubId) {
		final TestContext cxt = X_getContext(stubId);
		if(cxt == null) {
			return null;
		}
		// Read from the live context on every call, not cached in this class.
		return cxt.getVariableValue(SleepActionProperties.class, "__stubResponseTimeProperty");
	}
	
	public static void register(final MBeanServer beanServer, final Project project, final SuiteJob tsj) throws MalformedObjectNameException, NullPointerException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {	
		final ObjectName on = new ObjectName("GHvAppEngine:name=vApp");
		final VAppInterfaceMBean obj = new VAppInterface(project, tsj);
		beanServer.registerMBean( obj, on);;
	}
	
	public long getMinResponseTime(final String stubId) {
		final SleepActionProperties sap = X_getResponseTimeProperties(stubId);
		if(sap == null) {
			return -1;
		}
		return X_getDelayValue(stubId, sap.getMin());
	}

	@Override
	public long getMaxResponseTime(final String stubId) {
		final SleepActionProperties sap = X_getResponseTimeProperties(stubId);
		if(sap == null) {
			return -1;
		}
		
		// Distribution type 0 reports the minimum as the maximum, so a min of 100 and a max of 500
		// give 100.
		if(sap.getEditTimeDistType() == 0) {
			return X_getDelayValue(stubId, sap.getMin());
		}
		return X_getDelayValue(stubId, sap.getMax());
	}
	
	private long X_getDelayValue(final String stubId, final String delay) {
		try{
			// The stored value may contain tags, which are expanded in the stub's context before
			// parsing. "250" gives 250, while a non-numeric result or a missing context is caught
			// and gives -1.
			final String delayVal = String.valueOf((Object) X_getContext(stubId).getTagReplacer().processTaggedString(delay));
			return Long.valueOf(delayVal);
		}catch(final Exception ex){
			ex.printStackTrace();
		}
		return -1;
	}

	@Override
	public int getReponseDistribution(final String stubId) {
		final SleepActionProperties sap = X_getResponseTimeProperties(stubId);
		if(sap == null) {
			return  -1;
		}
		return sap.getEditTimeDistType();
	}

	@Override
	public boolean changeResponseTimes(final String stubId, final long min, final long max, final int distType) {
		final SleepActionProperties sap = X_getResponseTimeProperties(stubId);
		if(sap == null) {
			return false;
		}
		
		// Values are stored as decimal strings, so 100 becomes "100", and the two bounds are not
		// checked against each other; the getters parse them back.
		sap.setMin(String.valueOf(min));
		sap.setMax(String.valueOf(max));
		sap.setDistType(distType);
		return true;
	}

	@Override
	public int getExecutedCount(final String stubId) {
		final JobData data = m_stubIdToJobData.get(stubId);
		if(data == null) {
			return -1;
		}
		// The iteration count is cast to int and reduced by one, so 5 iterations report 4.
		return (int) data.getTestTask().getNumOfIterations() - 1;
	}

	@Override
	public int getHttpPort(final String stubId) {
		final Integer port = m_stubIdToHttpPort.get(stubId);
		if(port != null){
			return port;
		}
		return -1;
	}
}
