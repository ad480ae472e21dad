/*
 * Looks up a logged-on user in Active Directory and returns its memberships: the user's own
 * distinguished name first, then each group DN from memberOf, each with its common name. The
 * account name comes from the connection's first principal, and the search runs beneath the
 * default naming context read from the root DSE. The context is closed whether or not the search
 * succeeds, and directory errors become LdapConnectionException.
 */
package com.talnoro.permission.ldap;

import com.talnoro.ldap.LdapConnection;
import com.talnoro.ldap.LdapConnectionException;
import com.talnoro.permission.api.SecurityObjectMetaData.SecurityObjectType;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Reads memberships from Active Directory: the user's entry, found by its logon name under the
 * directory's default naming context, and the groups its memberOf attribute names.
 */
public class ActiveDirectoryPermissionsFactory extends LdapPermissionsFactory {

	public static final String ID = "ldap.permissions.factory.activedirectory";

	public ActiveDirectoryPermissionsFactory() {
		super(ID, "Active Directory");
	}

	@Override
	public LdapPermissions create(LdapConnection connection) throws LdapConnectionException {
		if (connection.getPrincipals().isEmpty()) {
			throw new LdapConnectionException("No user to look up", null);
		}
		String principal = connection.getPrincipals().get(0);
		// Strips a domain prefix and anything after '@', so "DOM\name" and "name@dom" both give
		// "name". Without a backslash indexOf gives -1, so the substring starts at 0.
		String accountName = principal.substring(principal.indexOf('\\') + 1);
		int at = accountName.indexOf('@');
		if (at >= 0) {
			accountName = accountName.substring(0, at);
		}
		DirContext ctx = connection.createContext();
		try {
			Attributes rootDse = ctx.getAttributes("", new String[] { "defaultNamingContext" });
			Attribute base = rootDse.get("defaultNamingContext");
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(new String[] { "distinguishedName", "cn", "memberOf" });
			// Without a default naming context the search starts at the empty name. The principal
			// and account name fill {0} and {1} as filter arguments, which JNDI escapes, and a
			// match on either userPrincipalName or sAMAccountName is enough.
			NamingEnumeration<SearchResult> results = ctx.search(base == null ? "" : (String) base.get(),
					"(&(objectClass=user)(|(userPrincipalName={0})(sAMAccountName={1})))",
					new Object[] { principal, accountName }, controls);
			if (!results.hasMore()) {
				throw new LdapConnectionException("No directory entry for " + principal, null);
			}
			// Only the first match is used.
			SearchResult user = results.next();
			LdapPermissions permissions = new LdapPermissions();
			permissions.addMembership(user.getNameInNamespace(), SecurityObjectType.USER, X_commonName(user.getNameInNamespace()));
			Attribute memberOf = user.getAttributes().get("memberOf");
			if (memberOf != null) {
				NamingEnumeration<?> groups = memberOf.getAll();
				while (groups.hasMore()) {
					String group = String.valueOf(groups.next());
					permissions.addMembership(group, SecurityObjectType.GROUP, X_commonName(group));
				}
			}
			return permissions;
		} catch (NamingException e) {
			throw new LdapConnectionException(e.getMessage(), e);
		} finally {
			try {
				ctx.close();
			} catch (NamingException e) {
				// nothing more to release
			}
		}
	}

	/**
	 * LdapName indexes RDNs from the right, so walking down from the end reads the leftmost, most
	 * specific one first: "CN=Sales,OU=Groups,DC=corp" gives "Sales". A DN with no CN is returned
	 * whole, and a malformed one throws, which create turns into LdapConnectionException.
	 */
	private static String X_commonName(String dn) throws NamingException {
		LdapName name = new LdapName(dn);
		for (int i = name.size() - 1; i >= 0; i--) {
			if (name.getRdn(i).getType().equalsIgnoreCase("cn")) {
				return String.valueOf(name.getRdn(i).getValue());
			}
		}
		return dn;
	}
}
