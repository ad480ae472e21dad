/*
 * Holds the mail server connection and addressing for the email publisher: host, port, user name,
 * password, sender, subject and recipient list. save writes scalar values as keys and each
 * recipient as its own child element. restore reads them back, turning the stored password text
 * into a Password object through setPassword(String). copyValuesTo copies everything to another
 * instance, giving the target its own copy of the recipient list. The display name shows the host,
 * decoded through IDNUtils, plus the port when one is set.
 */
package com.talnoro.ghTester.project.resultpublisher.email;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class EmailResultPublisherSettings extends ResultPublisherSettings {
    private static final String HOST_NAME = "host";
    private static final String PORT_NAME = "port";
    private static final String USER_NAME = "user";
    private static final String PASS_NAME = "password";
    private static final String SUBJECT_NAME = "subject";

    private static final String RECIPIENT_ELEMENT_NAME = "recipients";
    private static final String RECIPIENT_NAME = "address";

    private static final String FROM_NAME = "from";

    /**
     * These fields are public, so they can be read or changed directly without the accessors.
     */
    public String m_host;
    public String m_port;
    public String m_username;
    public Password m_password;
    public String m_subject;
    public List<String> m_recipients;

    private String m_from;

    public EmailResultPublisherSettings() {
    }

    @Override
    public ResultPublisherFactory.ResultPublisherType getType() {
        return ResultPublisherFactory.ResultPublisherType.EMAIL;
    }

    @Override
    protected void save(Config config)
    {
        config.set(HOST_NAME, m_host);
        config.set(PORT_NAME, m_port);
        config.set(USER_NAME, m_username);
        config.set(FROM_NAME, m_from);
        // Only the encrypted form of the password is written; a null Password writes a null value.
        config.set(PASS_NAME, m_password == null ? null : m_password.getEncryptedPassword());
        config.set(SUBJECT_NAME, m_subject);

        // Each address becomes a separate "recipients" child with an "address" value; an empty or
        // null list writes no children.
        if(m_recipients != null && m_recipients.size() > 0) {
            for(String address : m_recipients) {
                Config recipient = config.createNew(RECIPIENT_ELEMENT_NAME);
                recipient.set(RECIPIENT_NAME, address);
                config.addChild(recipient);
            }
        }
    }

    @Override
    protected void restore(Config config)
    {
        m_host = config.getString(HOST_NAME, null);
        m_port = config.getString(PORT_NAME, null);
        m_username = config.getString(USER_NAME, null);
        m_from = config.getString(FROM_NAME, null);
        // The stored text goes through setPassword(String), which decides between encrypted and
        // plain-text handling.
        setPassword(config.getString(PASS_NAME));
        m_subject = config.getString(SUBJECT_NAME, null);

        Iterator<Config> recipients = config.getChildrenCalled(RECIPIENT_ELEMENT_NAME).iterator();
        // When the config has no recipient children, m_recipients keeps whatever value it held
        // before restore.
        if(recipients.hasNext()) {
            m_recipients = X_createRecipientList();
            while(recipients.hasNext()) {

                String address = recipients.next().getString(RECIPIENT_NAME, null);
                // Children without an address value are skipped rather than added as null entries.
                if (address != null)
                {
                    m_recipients.add(address);
                }
            }
        }
    }

    @Override
    protected void copyValuesTo( ResultPublisherSettings pubSettings )
    {
        EmailResultPublisherSettings settings = (EmailResultPublisherSettings)pubSettings;
        settings.setHost(getHost());
        settings.setPort(getPort());
        // The same Password object is handed over, so both settings share it afterwards.
        settings.setPassword(getPassword());
        settings.setSubject(getSubject());
        settings.setUsername(getUsername());
        settings.setFrom(getFrom());

        // The recipients are copied into a new list so later changes to one list do not affect the
        // other; a null list leaves the target's recipients unchanged.
        if(getRecipients() != null) {
            List<String> values = X_createRecipientList();

            values.addAll(getRecipients());
            settings.setRecipients(values);
        }
    }

    public String getHost() {
        return m_host;
    }

    public void setHost(String m_host) {
        this.m_host = m_host;
    }

    public String getPort() {
        return m_port;
    }

    public void setPort(String m_port) {
        this.m_port = m_port;
    }

    public String getUsername() {
        return m_username;
    }

    public void setUsername(String m_username) {
        this.m_username = m_username;
    }

    public Password getPassword() {
        return m_password;
    }

    /**
     * Gives the password text held by the Password object, or null when none is set.
     */
    public String getPasswordAsText() {
        if(m_password == null) {
            return null;
        }
        return m_password.getPassword();
    }

    public void setPassword(Password password) {
        this.m_password = password;
    }

    public void setPassword(String password) {
        // Text that Password.isEncrypted recognises is wrapped as an encrypted Password; any other
        // text, including null, goes to the plain-text branch.
        if(password != null && Password.isEncrypted(password)) {
            try {
                m_password = new Password(password);
            } catch (Exception e) {
                // If building the Password fails, the error is logged and m_password keeps its
                // previous value.
                Logger.getLogger(EmailResultPublisherSettings.class.getName()).log(Level.SEVERE, "Failed to create Email Result Publisher password.", e);
            }
        } else {
            // Even a null argument produces a non-null Password object holding a null password.
            this.m_password = new Password();
            this.m_password.setPassword(password);
        }
    }

    public String getSubject() {
        return m_subject;
    }

    public void setSubject(String m_subject) {
        this.m_subject = m_subject;
    }

    public String getFrom() {
        return m_from;
    }

    public void setFrom(String from) {
        this.m_from = from;
    }

    public List<String> getRecipients() {
        return m_recipients;
    }

    public void setRecipients(List<String> m_recipients) {
        this.m_recipients = m_recipients;
    }

    /**
     * Recipient lists are always created as ArrayList here, both on restore and on copy.
     */
    private ArrayList<String> X_createRecipientList()
    {
        return new ArrayList<String>();
    }

    @Override
    protected String getNameToDisplay()
    {
        // For host "smtp" and port "25" this gives "smtp:25"; with a blank or null port it gives
        // just "smtp".
        return String.format("%s%s",
                IDNUtils.decodeHost(getHost()),
                StringUtils.isBlank(getPort())
                    ? "" : (":" + getPort()));
    }
}
