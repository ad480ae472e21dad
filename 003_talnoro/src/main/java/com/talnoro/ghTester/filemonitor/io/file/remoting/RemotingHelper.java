/*
 * Chooses the Remoting used to reach the files behind an environment binding. The string overload
 * looks up the bound physical resource and hands it to the host-machine or file-access overload.
 * Each of these builds an SFTP or FTP credentials bean through fillRemoteBean. When no credentials
 * are found, they fall back to getLocalFileSystemBean, which accepts only hosts on this machine.
 * The static remoteHostCache keeps each host name's local or remote verdict and is shared by all
 * callers. The failure helpers turn VFS exceptions into messages for the user.
 */
package com.talnoro.ghTester.filemonitor.io.file.remoting;

import com.talnoro.ghTester.architectureschool.model.FileAccessEditableResource;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.architectureschool.role.model.Role;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.io.file.Remoting;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.SshSettings;
import com.talnoro.identity.UserSettings;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;
import com.ibm.icu.text.MessageFormat;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.vfs2.FileSystemException;

public class RemotingHelper {
	/**
	 * Maps a host name to whether it is remote. Entries are never removed, so once a host's
	 * verdict is stored it holds for the life of the class.
	 */
	private static Map<String, Boolean> remoteHostCache = new ConcurrentHashMap<String, Boolean>();

	public static Remoting getRemoting(String resource, Environment environment, Project project, TagReplacer tagSupport) throws GHException{
		// This is null when the binding is missing or is not a host-machine or file-access
		// resource, and that case leads to the local bean.
		EditableResource physical = getPhysicalResource(resource, environment, project);

		if (physical instanceof HostMachineEditableResource) {
			return getRemoting((HostMachineEditableResource) physical, environment, project, tagSupport);
		} else if (physical instanceof FileAccessEditableResource) {
			return getRemoting((FileAccessEditableResource) physical, environment, project, tagSupport);
		} else {
			return new LocalFileSystemBean();
		}
	}

	public static Remoting getRemoting(FileAccessEditableResource fileAccess, Environment environment, Project project, TagReplacer tagSupport) throws GHException{
		if (fileAccess != null) {
			CredentialsBean bean;

			// Any protocol other than SFTP gets an FTP bean.
			switch (fileAccess.getProtocol()) {
				case SFTP:
					bean = new SftpBean(fileAccess);
					break;
				default:
					bean = new FTPBean(fileAccess);
			}

			// The identity is passed only when the resource is set to use one; otherwise the
			// user/password settings are tried. A null result means neither source gave
			// credentials.
			Remoting remoting = fillRemoteBean(fileAccess.getHost(),
					fileAccess.getResolvedPort(),
							project,
								fileAccess.isUseIdentity()?fileAccess.getIdentity():null,
										fileAccess.getUserPassword(), 
											bean, 
												fileAccess.getProtocol().name(),
													tagSupport);
			if (remoting != null) {
				return remoting;
			} else {
				// Without credentials the host must resolve to this machine, or
				// getLocalFileSystemBean throws.
				return getLocalFileSystemBean(fileAccess.getHost(),environment,project,tagSupport);
			}
		} else {
			return new LocalFileSystemBean();
		}
	}

	public static Remoting getRemoting(HostMachineEditableResource host, Environment environment, Project project, TagReplacer tagSupport) throws GHException{
		if (host != null) {
			String id = null;
			// If no role is named ssh, the identity stays null and the port stays 0. Since no
			// user/password is passed here, fillRemoteBean then returns null and the local
			// fallback applies.
			int port = 0;
			// take identity and port from the first ssh role
			List<Role> roles = host.getRoles();
			for (Role r : roles) {
				if ("ssh".equals(r.getName())) {
					id = r.getIdentity();
					port = r.getPort();
					break;
				}
			}

			Remoting remoting = fillRemoteBean(host.getName(), port ,project, id, null, new SftpBean(), "SFTP", tagSupport);
			if (remoting != null) {
				return remoting;
			} else {
				return getLocalFileSystemBean(host.getName(),environment,project,tagSupport);
			}
		} else {
			return new LocalFileSystemBean();
		}
	}

	public static boolean isAuthError(Throwable t) {
		// Walks down to the innermost cause. t must not be null.
		while (t.getCause() != null) {
			t = t.getCause();
		}
		// authentication failures are recognised by the root cause message
		String msg = t.getMessage();
		if (msg != null && (msg.startsWith("Auth") || msg.startsWith("Could not login"))) {
			return true;
		}
		return false;
	}

	public static String getFailureMessage(FileSystemException fse) {

		if (isAuthError(fse)) {
			return GHMessages.RemotingHelper_authenticationFailed;
		}

		// Descends only while the next cause is itself a FileSystemException, so this reaches the
		// deepest VFS exception in the unbroken chain.
		Throwable t = fse;
		while (t.getCause() != null && t.getCause() instanceof FileSystemException) {
			t = t.getCause();
		}

		if (t instanceof FileSystemException) {
			FileSystemException rootFSE = (FileSystemException) t;
			// Codes starting with "vfs.provider." carry a localized message meant for the user. A
			// deeper provider message wins over the outer one, and any other code falls back to
			// toString.
			if (rootFSE.getCode() != null && rootFSE.getCode().startsWith("vfs.provider.")) {
				return rootFSE.getLocalizedMessage();
			}
		}
		if (fse.getCode() != null && fse.getCode().startsWith("vfs.provider.")) {
			return fse.getLocalizedMessage();
		} else {
			return fse.toString();
		}
	}

	private static Remoting getLocalFileSystemBean(String hostName, Environment environment, Project project, TagReplacer tagSupport) throws GHException {
		if (hostName != null) {
			boolean remote = false;
			
			// A cache hit skips the name lookup. On a miss the verdict is worked out once and
			// stored.
			Boolean b = remoteHostCache.get(hostName);
			if (Boolean.TRUE.equals(b)) {
				remote = true;
			} else if(Boolean.FALSE.equals(b)) {
				remote = false;
			} else {
				if (isLocalHost(hostName)) {
					remoteHostCache.put(hostName, Boolean.FALSE);
				} else {
					remoteHostCache.put(hostName, Boolean.TRUE);
					remote = true;
				}
			}
			
			if (remote) {
				// A remote host without credentials is an error. A null host name or a local host
				// yields the local file system.
				throw new GHException(MessageFormat.format(GHMessages.RemotingHelper_remoteHostNoCredentials,hostName));
			}
		}
		
		return new LocalFileSystemBean();
	}
	
	private static EditableResource getPhysicalResource(String resource, Environment environment, Project project) {
		String physicalID = environment.getBinding(resource);
		if (physicalID != null) {
			// Only these two item types are accepted. Any other bound type is treated as if there
			// were no binding.
			if ("host_machine_resource".equals(project.getApplicationModel().getItemType(physicalID)) ||
					"file_access_resource".equals(project.getApplicationModel().getItemType(physicalID))) {
				return getEditableResource(project, physicalID);
			}
		}
		return null;
	}

	private static CredentialsBean fillRemoteBean(String hostname, 
													int port,
														Project project,
															String identity,
																UserSettings userPassword, 
																	CredentialsBean remoting,
																		String protocol,
																			TagReplacer tagSupport ) throws GHException{
		remoting.setHostname(hostname);
		remoting.setPort(port);
		// An identity takes precedence over user/password settings. USER identities work with
		// either bean. SSH identities work only with SftpBean; for any other bean the switch falls
		// out to the not-supported exception.
		if (identity != null) {
			IdentityEditableResource credentials = (IdentityEditableResource) getEditableResource(project, identity);
			switch (credentials.getIdentityResource().getType()) {
				case USER : {
					UserSettings userSettings = credentials.getIdentityResource().getUserSettings();
					// Appending "" turns a null result from tag processing into the text "null"
					// instead of a null field.
					remoting.setUsername(tagSupport.processTaggedString(userSettings.getUsername()) + "");
					remoting.setPassword(tagSupport.processTaggedString(userSettings.getPassword()) + "");
					return remoting;
				}
				case SSH : {
					if (remoting instanceof SftpBean) {
						SftpBean sftp = (SftpBean)remoting;
						SshSettings sshSettings = credentials.getIdentityResource().getSshSettings();
						// The SSH username and passphrase are used as stored. Only the private key
						// path goes through tag processing.
						sftp.setUsername(sshSettings.getUsername());
						sftp.setPrivateKey(new File(tagSupport.processTaggedString(sshSettings.getPrivateKeyPath()) + ""));
						sftp.setPassphase(sshSettings.getPassphrase());
						
						return sftp;
					} else {
						break;
					}
				}
			}
			throw new GHException(MessageFormat.format(GHMessages.RemotingHelper_identityTypeNotSupported,credentials.getIdentityResource().getType(),protocol));
		} else if (userPassword != null){
			remoting.setUsername(tagSupport.processTaggedString(userPassword.getUsername()) + "");
			remoting.setPassword(tagSupport.processTaggedString(userPassword.getPassword()) + "");
			return remoting;
		} else {
			// With no identity and no user/password, null tells the caller to try the local
			// fallback.
			return null;
		}
	}

	private static EditableResource getEditableResource(Project project, String id) {
		return project.getApplicationModel().getEditableResource(id);
	}

	private static boolean isLocalHost(String hostname) {
		try {
			// A name that does not resolve counts as remote.
			return isLocalHost(InetAddress.getByName(hostname));
		} catch (UnknownHostException ex) {
			return false;
		}
	}

	private static boolean isLocalHost(InetAddress addr) {
		// Wildcard and loopback addresses are local. Any other address is local only when a
		// network interface on this machine owns it.
		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
			return true;

		try {
			return NetworkInterface.getByInetAddress(addr) != null;
		} catch (SocketException ex) {
			return false;
		}
	}
}
