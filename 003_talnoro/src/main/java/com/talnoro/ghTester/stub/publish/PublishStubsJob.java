/*
 * Publishes the current project as a zip to a server domain, once for each environment in the
 * publish parameters, as an Eclipse background Job. For each environment, run builds a
 * StreamedBody whose writeTo zips the project directory plus a META-INF METADATA.xml from
 * createMetadataModel. doPublish then sends it and turns the outcome into a PublishResult status,
 * which run switches on. Subclasses supply two decisions: handleAuthenticationError chooses
 * whether to resend the same body, and handleStubOverwritePrompt chooses whether to rebuild and
 * resend or to cancel. The minor version in the metadata comes from minorVersionOverride unless
 * that is -1.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.ghtester.rqm.execution.password.DefaultEncryptAlgorithm;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.Domain;
import com.greenhat.vie.comms.deployment1.ProjectDetails;
import com.greenhat.vie.comms.deployment1.ProjectMetadata;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.http.StreamedBody;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;
import com.talnoro.ghTester.testfactory.ui.componentview.Zipper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ParseException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class PublishStubsJob extends Job {
	/**
	 * The getters are called each time a payload is built or a request is sent; nothing here
	 * caches their values.
	 */
	public interface PublishParameters {
		Collection<Environment> getEnvironments();
		String getGHServerURL();
		String getDomain();
		String getProjectDomain();
		int getMajorVersion();
		int getMinorVersion();
	}
	
	private final Project project;
	protected final PublishParameters publishParams;
	private final List<Component> modelComponents;
	/**
	 * -1 means no override. Metadata is built inside writeTo, so whatever value this field holds
	 * when the body is streamed is the one published.
	 */
	protected int minorVersionOverride = -1;

	public PublishStubsJob(Project project, PublishParameters publishParams, List<Component> modelComponents) {
		super(GHMessages.ResourcePublishAction_publishingStubs1);
		this.project = project;
		this.publishParams = publishParams;
		this.modelComponents = modelComponents;
	}
	


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Each outcome handled below sets this, and HTTP_CREATED clears it; its value after the
		// loop over environments decides the returned status.
		String error = null;
		
		for(Environment environment : publishParams.getEnvironments()) {
			
			// Loops again only when the overwrite prompt accepts. A fresh body is built so the
			// metadata is regenerated and picks up any minorVersionOverride set in the meantime.
			boolean recalculatePayload = true;
			while(recalculatePayload) {
				recalculatePayload = false;
				
				StreamedBody bodyToPublish = getProjectToPublishBytes(environment);
				
				boolean attemptPublish = true;
				if (bodyToPublish == null) {
					error = GHMessages.PublishStubsJob_projectPublishZipCreationError;
					attemptPublish = false;
				}
				
				// Resends the same body; repeats only after a successful re-authentication and
				// stops when the overwrite case asks for a rebuilt payload.
				while(attemptPublish && !recalculatePayload) {
					PublishResult publishResult = doPublish(bodyToPublish);
					
					// Cleared before the switch so that every case except a successful
					// re-authentication ends this loop after one attempt.
					attemptPublish = false;
					switch(publishResult.status()) {
						case HTTP_CREATED:
							error = null;
							break;
						case HTTP_UNAUTHORISED:
							boolean revalidated = handleAuthenticationError();
							if (!revalidated) {
								error = GHMessages.PublishStubsJob_couldNotAuthenticate;
							} else {
								attemptPublish = true;
							}
							break;
						case HTTP_FORBIDDEN:
							error = MessageFormat.format(GHMessages.Security_ForbiddenActionOnDomain, CurrentUser.getInstance().getUserName(), publishParams.getDomain(), GHMessages.ResourcePublishAction_publishingStubs);
							break;
						case STUB_OVERWRITE_FAILURE:
							// Declining returns CANCEL_STATUS at once, so any environments not yet
							// processed are not published.
							boolean republish = handleStubOverwritePrompt(publishResult.getErrorResponse());
							recalculatePayload = republish;
							if (!republish) {
								return Status.CANCEL_STATUS;
							}
							break;
						case INVALID_URL:
							error = GHMessages.PublishStubsJob_rtcpUrlInvalid;
							break;
						case CONNECTION_FAIL:
							error = GHMessages.PublishStubsJob_couldNotConnectToRTCP;
							break;
						// COMMUNICATION_ERROR and UNEXPECTED both land here, with the exception or
						// server message appended below the generic header.
						default:
						{
							String responseError = publishResult.getErrorResponse();
							error = createPublishFailedErrorMessage(responseError);
							break;
						}
					}
				}
			}
		}

		if(error == null) {
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", error, new PublishStubsException(error));
		}
	}
	
	private StreamedBody getProjectToPublishBytes(final Environment environment) {
		// Nothing is zipped when this is created; the zip and metadata are produced only when the
		// client calls writeTo, and the finally block closes the zipper even if adding the project
		// or the metadata throws.
		return new StreamedBody() {
			@Override
			public void writeTo(OutputStream outputStream) throws IOException {
				Zipper zipper = new Zipper(outputStream);
				try {
					zipper.addProjectDirectory(project.getRoot().getLocation().toFile(), Zipper.EXCLUDE_RSH_FILES);

					ProjectMetadata metadata = createMetadataModel(environment);
					
					String xml = EMFUtils.getXML(metadata);

					zipper.addMetaInfFile("METADATA.xml", xml);
				} finally {
					zipper.close();
				}
				
			}
			
			@Override
			public String getContentType() {
				return "application/x-zip";
			}
		};
	}

	
	private PublishResult doPublish(StreamedBody entityToPublish) {
		String errorMessage = null;
		// -1 never reaches PublishResult: the success path and every catch below assign a Status
		// code.
		int publishReturnCode = -1;
		try {
			RTCPSystemClient client = RTCPClientManager.getInstance(publishParams.getGHServerURL()).getSystemClient();
			client.publishToDomain(publishParams.getDomain(), entityToPublish);
			publishReturnCode = PublishResult.Status.HTTP_CREATED.code;
		} catch (CharacterCodingException | URISyntaxException | ParseException e) {
			errorMessage = e.getMessage();
			publishReturnCode = PublishResult.Status.INVALID_URL.code;
		} catch (FileNotFoundException e) {
			errorMessage = e.getMessage();
			publishReturnCode = PublishResult.Status.UNEXPECTED.code;
		} catch (IOException e) {
			// Only this branch logs the exception; the other failures keep just the message.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
			errorMessage = e.getMessage();
			publishReturnCode = PublishResult.Status.CONNECTION_FAIL.code;
		} catch (VieHttpException e) {
			errorMessage = e.getMessage();
			// Substatus "1" is treated as a stub overwrite conflict; 401 and 403 keep their HTTP code
			if (e.getSubstatus() != null && e.getSubstatus().equals("1")) {
				publishReturnCode = PublishResult.Status.STUB_OVERWRITE_FAILURE.code;
			} else if (e.getStatus() == PublishResult.Status.HTTP_UNAUTHORISED.code || e.getStatus() == PublishResult.Status.HTTP_FORBIDDEN.code) {
				publishReturnCode = e.getStatus();
			} else {
				// Example: status 500 with a null substatus ends here as COMMUNICATION_ERROR
				// (-25), while a 401 carrying substatus "1" becomes STUB_OVERWRITE_FAILURE because
				// the substatus test runs first.
				publishReturnCode = PublishResult.Status.COMMUNICATION_ERROR.code;
			}
		}
		return new PublishResult(errorMessage, publishReturnCode);
	}
	
	/**
	 * Receives the server message, never null, since getErrorResponse maps null to an empty
	 * string; true rebuilds and resends the payload, false cancels the whole job.
	 */
	protected abstract boolean handleStubOverwritePrompt(String errorResponse);


	private ProjectMetadata createMetadataModel(Environment testerEnv) {
		DeploymentFactory factory = DeploymentFactory.eINSTANCE;
		ProjectMetadata metadata = factory.createProjectMetadata();
		
		// The domain holds just the one environment being published, keyed by the tester
		// environment's id and labelled with its readable name.
		Domain domain = factory.createDomain();
		domain.setName(publishParams.getDomain());
		com.greenhat.vie.comms.deployment1.Environment serverEnv = factory.createEnvironment();
		serverEnv.setUuid(testerEnv.getId());
		String testerEnvName = EnvironmentUtils.getReadableName(testerEnv);
		serverEnv.setName(testerEnvName);
		domain.getEnvironments().add(serverEnv);
		
		metadata.setDomain(domain);
		metadata.setProjectDetails(createProjectDetails());
		
		for (Component comp : modelComponents) {
			// EcoreUtil.copy gives the metadata its own copies, so the same modelComponents can be
			// added again for each environment and each rebuilt payload.
			metadata.getComponents().add(EcoreUtil.copy(comp));
		}
		
		return metadata;
	}

	private ProjectDetails createProjectDetails() {
		ProjectDetails details = DeploymentFactory.eINSTANCE.createProjectDetails();
		ProjectDefinition projectDef = this.project.getProjectDefinition();
		String projectId = projectDef.getUUID();
		details.setProjectUUID(projectId);
		details.setVersionMajor(publishParams.getMajorVersion());
		int minorVersion = getMinorVersionToUse();

		details.setVersionMinor(minorVersion);
		details.setProjectName(projectDef.getName());
		// Milliseconds since the epoch, taken when the metadata is built during writeTo.
		details.setPublished(System.currentTimeMillis());
		String userName = CurrentUser.getInstance().getUserName();
		details.setPublishedBy(userName);
		
		DbConnectionPoolParameters parms = projectDef.getDatabaseConnectionPoolParameters();
		// Database details are added only when the project defines a connection pool, and the
		// password goes into the metadata encrypted with DefaultEncryptAlgorithm.
		if(parms != null){
			String username = parms.getUser();
			String password = parms.getPassword().getPassword();
			String url = parms.getURL();
			String driver = parms.getDriverClass();
			details.setDbUser(username);
			details.setDbPass(new DefaultEncryptAlgorithm().encrypt(password));
			details.setDbUrl(url);
			details.setDbDriver(driver);
		}
		
		return details;
	}
	
	private int getMinorVersionToUse() {
		int minorVersion;
		
		// Example: override 7 with parameters giving 3 publishes minor version 7; override -1
		// publishes 3.
		if (minorVersionOverride != -1) {
			minorVersion = minorVersionOverride;
		} else {
			minorVersion = publishParams.getMinorVersion();
		}
		return minorVersion;
	}

	/**
	 * True resends the same body; false ends the attempt with the could-not-authenticate message.
	 */
	protected abstract boolean handleAuthenticationError();
	
	private static String createPublishFailedErrorMessage(String errorSummary) {
		// Example: the summary "Bad request" gives the PublishStubsJob_Error text, a blank line,
		// then "Bad request"; an empty summary leaves the header followed by two newlines.
		String format = "%s\n\n%s";
		return String.format(format, GHMessages.PublishStubsJob_Error, errorSummary);
	}
	
	/**
	 * Attached to the ERROR status so that the failure carries a throwable with the same message.
	 */
	private static class PublishStubsException extends Exception {
		private PublishStubsException(String message) {
			super(message);
		}
	}
	
    private static class PublishResult {

        public enum Status {
            HTTP_CREATED(201),
            HTTP_UNAUTHORISED(401),
            HTTP_FORBIDDEN(403),
            STUB_OVERWRITE_FAILURE(-5),
            INVALID_URL(-10),
            CONNECTION_FAIL(-15),
            UNEXPECTED(-20),
            COMMUNICATION_ERROR(-25);

            int code;
            Status(int code) {
                this.code = code;
            }
        }

        private final Status publishStatus;
        private final String errorMessage;

        public PublishResult(String errorMessage, int publishReturnCode) {
            this.errorMessage = errorMessage;
            publishStatus = interpretStatus(publishReturnCode);
        }

        /**
         * Finds the Status whose code equals the raw code by linear search over the values; any
         * code not in the table yields UNEXPECTED.
         */
        private Status interpretStatus(int publishReturnCode) {
            for (Status status : Status.values()) {
                if (publishReturnCode ==  status.code) {
                    return status;
                }
            }
            return Status.UNEXPECTED;
        }

        public Status status() {
            return publishStatus;
        }

        public String getErrorResponse() {
            // Returns an empty string for null, so the overwrite prompt and the error formatting
            // always get a string.
            if (errorMessage == null) {
                return "";
            }
            return errorMessage;
        }
    }

}
