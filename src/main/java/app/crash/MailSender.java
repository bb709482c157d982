/*
 * Sends a plain-text mail, optionally with one file attached, over SMTP with login. The class is
 * its own Authenticator: the constructor stores the credentials and builds a private Session with
 * this object as authenticator, and the mail library later calls getPasswordAuthentication to
 * fetch them when sendMessage hands the message to Transport. The host field's initializer runs
 * before the constructor body, so the system property is already read when the session properties
 * are built.
 */
package app.crash;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The mail server is a setting: system properties "crash.mail.host" (default the code's host) and
 * "crash.mail.port" (the SSL port, default 465).
 */
public class MailSender extends Authenticator {
    public static final String HOST_PROPERTY = "crash.mail.host";
    public static final String PORT_PROPERTY = "crash.mail.port";
    private Session session;
    private String username;
    private String password;
    private String host = System.getProperty(HOST_PROPERTY, "mail.samplecorp.example");

    /**
     * Serves an in-memory byte array as a read-only DataSource; each getInputStream call returns a
     * fresh stream, so the body can be read more than once.
     */
    public class ByteDataSource implements DataSource {
        private byte[] data;
        private String contentType;

        public ByteDataSource(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        @Override
        public String getContentType() {
            // A null content type falls back to the generic binary type.
            if (contentType == null)
                return "application/octet-stream";
            else
                return contentType;
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return ("ByteArrayDataSource");
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // Writing is refused, so content can only be read from this source.
            throw new IOException("Not Supported");
        }
    }

    public MailSender(String usr, String pwd) {

        username = usr;
        password = pwd;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "587");
        // The SSL socket factory below connects on this port, taken from the port system property
        // with 465 as the default.
        props.put("mail.smtp.socketFactory.port", System.getProperty(PORT_PROPERTY, "465"));
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        // With fallback off, a failed SSL connection is not retried over a plain socket.
        props.put("mail.smtp.socketFactory.fallback", "false");
        // Lets the close finish without waiting for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        // getInstance creates a new session rather than the shared default one, so each MailSender
        // keeps its own properties and credentials.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

    /**
     * Synchronized, so sends on one instance run one at a time. The body is first set as a
     * text/plain handler; when a log file is given, that content is replaced by a multipart
     * holding the text and the file, which is attached under its own file name. Invalid addresses
     * throw AddressException, which is a MessagingException.
     */
    public synchronized void sendMessage(String subject, String body, String sender, String recipient, File log)
            throws MessagingException
    {
        MimeMessage message = new MimeMessage(session);

        // getBytes uses the platform default charset.
        DataHandler bp_content = new DataHandler(new ByteDataSource(body.getBytes(), "text/plain"));


        message.setFrom(new InternetAddress(sender));
        message.setSender(new InternetAddress(sender));
        message.setSubject(subject);
        message.setDataHandler(bp_content);
        if (log != null) {
            MimeBodyPart bp_text = new MimeBodyPart();
            bp_text.setText(body);

            MimeBodyPart bp_log = new MimeBodyPart();
            FileDataSource source = new FileDataSource(log);
            bp_log.setDataHandler(new DataHandler(source));
            bp_log.setFileName(source.getName());

            Multipart mp = new MimeMultipart();
            mp.addBodyPart(bp_text);
            mp.addBodyPart(bp_log);
            message.setContent(mp);
        }

        // A comma after the first character means a list, parsed into several TO addresses;
        // otherwise the whole string is one address.
        if (recipient.indexOf(',') > 0) {
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        }
        else {
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        }

        // Opens the connection from the session properties, logs in through
        // getPasswordAuthentication, and sends.
        Transport.send(message);
    }
}
