package app.crash;

import Y1.c_2;
import Y1.e_2;

import a2.b_2;
import a2.g_2;
import a2.h_2;
import a2.n_2;
import a2.p_2;

import b2.f_2;
import b2.j_2;
import b2.k_2;
import b2.l_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class MailSender extends b_2 {
    private n_2 session;
    private String username;
    private String password;
    private String host = "mail.samplecorp.example";

    /**
     * Holds an in-memory byte array as a message data source. Every call to b() returns a fresh
     * stream over the same array, so the bytes can be read more than once.
     */
    public class ByteDataSource implements e_2 {
        private byte[] data;
        private String contentType;

        public ByteDataSource(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }

        /**
         * Falls back to application/octet-stream when the constructor got a null content type.
         */
        @Override
        public String a() {
            if (contentType == null)
                return "application/octet-stream";
            else
                return contentType;
        }

        @Override
        public InputStream b() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public String getName() {
            return ("ByteArrayDataSource");
        }
    }

    public MailSender(String usr, String pwd) {

        username = usr;
        password = pwd;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "IMAP");
        props.setProperty("mail.host", host);
        props.put("mail.imap.auth", "true");
        props.put("mail.imap.port", "587");
        props.put("mail.imap.socketFactory.port", "465");
        props.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.imap.socketFactory.fallback", "false");
        props.setProperty("mail.imap.quitwait", "false");

        session = n_2.f(props, this);
    }

    /**
     * synchronized lets only one call at a time use this instance and its session. body.getBytes()
     * uses the platform default charset, and a null body throws here.
     */
    public synchronized void sendMessage(String subject, String body, String sender, String recipient, File log)
            throws g_2
    {
        k_2 message = new k_2(session);

        c_2 bp_content = new c_2(new ByteDataSource(body.getBytes(), "text/plain"));


        message.v(new f_2(sender));
        message.u(new f_2(sender));
        message.w(subject);
        message.t(bp_content);
        // The separate text part and the file part are built and added only when a log file is
        // passed in.
        if (log != null) {
            j_2 bp_text = new j_2();
            bp_text.u(body);

            j_2 bp_log = new j_2();
            Y1.g_2 source = new Y1.g_2(log);
            bp_log.p(new c_2(source));
            bp_log.s(source.getName());

            h_2 mp = new l_2();
            mp.a(bp_text);
            mp.a(bp_log);
            message.s(mp);
        }

        // Only a comma after the first character takes the list branch. A string with no comma, or
        // whose only comma leads, goes through as a single address.
        if (recipient.indexOf(',') > 0) {
            message.m(a2.f_2.a_2.b, f_2.k(recipient));
        }
        else {
            message.l(a2.f_2.a_2.b, new f_2(recipient));
        }

        p_2.a(message);
    }
}
