package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.util.ByteArrayDataSource;
import org.eclipse.angus.mail.smtp.SMTPSendFailedException;
import org.eclipse.angus.mail.smtp.SMTPTransport;

/**
 * SmtpClient builds one mail message from its fields and sends it over SMTP
 * (or writes it to a queue folder). The SMTP and MIME work is done by Angus Mail.
 *
 * An HTML body is sent with a text version of it; an attachment whose name the
 * HTML refers to as "cid:name" is sent as an inline part next to the HTML.
 */
public class SmtpClient {

    /**
     * The setters' values 1 to 3 index these arrays. Index 0 is never read, because 0 leaves the
     * header out.
     */
    private static final String[] IMPORTANCE  = { null, "high", "normal", "low" };
    private static final String[] PRIORITY    = { null, "normal", "urgent", "non-urgent" };
    private static final String[] SENSITIVITY = { null, "Personal", "Private", "Company-Confidential" };

    private final SmtpEventListener listener;
    /**
     * Setting names ignore case, so "charset" and "Charset" are the same setting.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Attachment> attachments = new ArrayList<>();

    private SMTPTransport transport = null;

    // 0 automatic (implicit on 465, else STARTTLS when offered), 1 implicit, 2 explicit, 3 none
    private int sslStartMode = 0;
    private String mailServer;
    private int mailPort = 25;
    private String localHost;
    /**
     * In seconds.
     */
    private int timeout = 60;
    // the one server certificate accepted, as setSslServerCert names it; empty: any trusted one
    private String sslServerCert;

    // 0 none, 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5
    private int firewallType = 0;
    private String firewallHost;
    private int firewallPort = 0;
    private String firewallUser;
    private String firewallPassword;

    private String user;
    private String password;
    // 0 user/password, 1 CRAM-MD5, 2 NTLM, 4 SASL PLAIN, 6 Kerberos, 7 XOAUTH2
    private int authMechanism = 0;

    private String from;
    private String sendTo;
    private String cc;
    private String bcc;
    private String subject;
    private String messageText = "";
    private String messageHtml;
    private String otherHeaders;
    private int importance = 0;
    private int priority = 0;
    private int sensitivity = 0;
    private String deliveryNotificationTo;
    private String readReceiptTo;

    private String messageQueueDir;
    /**
     * Empty until a message has been built.
     */
    private String messageId = "";

    /**
     * Constructs a new SmtpClient
     *
     * @param listener Receives the log events of the session
     */
    public SmtpClient(final SmtpEventListener listener) {
        this.listener = listener;
    }

    public void setSslStartMode(final int sslStartMode) { this.sslStartMode = sslStartMode; }

    public void setMailServer(final String mailServer) { this.mailServer = mailServer; }

    public void setMailPort(final int mailPort) { this.mailPort = mailPort; }

    /** The local address (name or IP of an interface) the connection is made from. */
    public void setLocalHost(final String localHost) { this.localHost = localHost; }

    /** The timeout in seconds; 0 means none. */
    public void setTimeout(final int timeout) { this.timeout = timeout; }

    /**
     * The one certificate the server may present, trusted or not: a PEM certificate, the path of a
     * file holding it, its public key (PEM or base64), or its MD5 or SHA-1 thumbprint in hex.
     */
    public void setSslServerCert(final String sslServerCert) { this.sslServerCert = sslServerCert; }

    /** Clears the firewall settings. */
    public void initFirewall() {
        this.firewallType = 0;
        this.firewallHost = null;
        this.firewallPort = 0;
        this.firewallUser = null;
        this.firewallPassword = null;
    }

    public void setFirewallHost(final String firewallHost) { this.firewallHost = firewallHost; }

    public void setFirewallPort(final int firewallPort) { this.firewallPort = firewallPort; }

    public void setFirewallUser(final String firewallUser) { this.firewallUser = firewallUser; }

    public void setFirewallPassword(final String firewallPassword) { this.firewallPassword = firewallPassword; }

    public void setFirewallType(final int firewallType) { this.firewallType = firewallType; }

    public void setUser(final String user) { this.user = user; }

    public void setPassword(final String password) { this.password = password; }

    public void setAuthMechanism(final int authMechanism) { this.authMechanism = authMechanism; }

    /** Has no effect: the JDK's own TLS is always used. */
    public void setSecurityMode(final int securityMode) { }

    /** Has no effect: this client never processes bounces. */
    public void setBounceHandling(final boolean bounceHandling) { }

    public void setFrom(final String from) { this.from = from; }

    /** A comma separated list of addresses. */
    public void setSendTo(final String sendTo) { this.sendTo = sendTo; }

    public void setCc(final String cc) { this.cc = cc; }

    public void setBcc(final String bcc) { this.bcc = bcc; }

    public void setSubject(final String subject) { this.subject = subject; }

    public void setMessageText(final String messageText) { this.messageText = messageText; }

    /** Sets the HTML body, and the text body to the HTML without its tags. */
    public void setMessageHtml(final String messageHtml) {
        this.messageHtml = messageHtml;
        // The text body is the HTML with its tags stripped. Entities stay as written. Calling
        // setMessageText afterwards replaces this text.
        this.messageText = messageHtml.replaceAll("<[^>]*>", "");
    }

    /** Extra headers as "Name: value" lines separated by CRLF. */
    public void setOtherHeaders(final String otherHeaders) { this.otherHeaders = otherHeaders; }

    /** 0 unspecified, 1 high, 2 normal, 3 low */
    public void setImportance(final int importance) { this.importance = importance; }

    /** 0 unspecified, 1 normal, 2 urgent, 3 non-urgent */
    public void setPriority(final int priority) { this.priority = priority; }

    /** 0 unspecified, 1 personal, 2 private, 3 company confidential */
    public void setSensitivity(final int sensitivity) { this.sensitivity = sensitivity; }

    public void setDeliveryNotificationTo(final String deliveryNotificationTo) { this.deliveryNotificationTo = deliveryNotificationTo; }

    public void setReadReceiptTo(final String readReceiptTo) { this.readReceiptTo = readReceiptTo; }

    public void setMessageQueueDir(final String messageQueueDir) { this.messageQueueDir = messageQueueDir; }

    /** The Message-ID of the last message sent or queued. */
    public String getMessageId() { return this.messageId; }

    /**
     * Sets a setting ("Name=value") or reads one ("Name").
     * Charset, AuthorizationIdentity ("Bearer token" for XOAUTH2) and RecordToFile are used when sending.
     *
     * @return the value of a read setting, "" when it is not set or when a setting is written
     */
    public String config(final String setting) {
        // Only the first '=' splits the setting, so "Name=a=b" stores "a=b". Both name and value
        // are trimmed.
        final int equals = setting.indexOf('=');
        if (equals < 0) {
            final String value = this.settings.get(setting.trim());
            return value == null ? "" : value;
        }
        this.settings.put(setting.substring(0, equals).trim(), setting.substring(equals + 1).trim());
        return "";
    }

    /**
     * Adds an attachment; the stream is read to its end and closed.
     *
     * @param name The file name of the attachment
     * @param data The content
     */
    public void addAttachment(final String name, final InputStream data) throws IOException {
        final Attachment attachment = new Attachment();
        attachment.name = name;
        // The stream is closed even when reading it fails.
        try (InputStream in = data) {
            attachment.data = in.readAllBytes();
        }
        this.attachments.add(attachment);
    }

    /**
     * Adds an empty attachment, to be filled by setAttachmentName and setAttachmentData.
     *
     * @return the index of the new attachment
     */
    public int addAttachmentSlot() {
        this.attachments.add(new Attachment());
        // Indexes count from 0 in the order attachments were added.
        return this.attachments.size() - 1;
    }

    public void setAttachmentName(final int index, final String name) { this.attachments.get(index).name = name; }

    public void setAttachmentData(final int index, final byte[] data) { this.attachments.get(index).data = data; }

    public boolean isConnected() {
        return this.transport != null && this.transport.isConnected();
    }

    /**
     * Connects to the server if not yet connected, and sends the message.
     *
     * @throws MailException when the connection or the server fails
     */
    public void send() throws MailException {
        try {
            final Session session = newSession();
            // The message is built before connecting, so a malformed address fails before any
            // connection is made.
            final MimeMessage message = buildMessage(session);
            // A new session and message are built for every send. An open connection is reused
            // only while it is still connected.
            if (!isConnected()) {
                connect(session);
            }
            this.transport.sendMessage(message, message.getAllRecipients());
            this.listener.log(1, "Message " + this.messageId + " sent.");
        } catch (MessagingException e) {
            throw error(e);
        }
    }

    /**
     * Writes the message to the queue folder instead of sending it.
     *
     * @param queueDir The folder; the one of setMessageQueueDir if empty
     * @return the path of the file written
     */
    public String queue(final String queueDir) throws MailException {
        // A null or empty argument falls back to the folder of setMessageQueueDir.
        final String dir = StringUtil.isNullOrEmpty(queueDir) ? this.messageQueueDir : queueDir;
        try {
            final MimeMessage message = buildMessage(newSession());
            final File file = new File(dir, this.messageId.replaceAll("[<>/\\\\:*?\"|]", "") + ".eml");
            write(message, file);
            return file.getPath();
        } catch (MessagingException | IOException e) {
            throw error(e);
        }
    }

    /**
     * Closes the connection to the server (with QUIT).
     */
    public void disconnect() throws MailException {
        try {
            if (this.transport != null) {
                this.transport.close();
            }
        } catch (MessagingException e) {
            throw error(e);
        } finally {
            // The transport is dropped even when close fails, so the next send connects again.
            this.transport = null;
        }
    }

    private Session newSession() throws MessagingException {
        final Properties props = new Properties();
        props.put("mail.smtp.host", this.mailServer);
        props.put("mail.smtp.port", String.valueOf(this.mailPort));
        if (this.timeout > 0) {
            // Angus Mail takes milliseconds, so 60 seconds becomes "60000".
            props.put("mail.smtp.connectiontimeout", String.valueOf(this.timeout * 1000));
            props.put("mail.smtp.timeout", String.valueOf(this.timeout * 1000));
        }
        if (!StringUtil.isNullOrEmpty(this.localHost)) {
            props.put("mail.smtp.localaddress", this.localHost);
        }

        // Mode 0 uses implicit TLS only on port 465. Otherwise modes 0 and 2 ask for STARTTLS, and
        // only mode 2 fails when the server does not offer it. Mode 3 sets neither.
        if (this.sslStartMode == 1 || (this.sslStartMode == 0 && this.mailPort == 465)) {
            props.put("mail.smtp.ssl.enable", "true");
        } else if (this.sslStartMode != 3) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", String.valueOf(this.sslStartMode == 2));
        }
        if (!StringUtil.isNullOrEmpty(this.sslServerCert)) {
            // The pinned factory replaces the default TLS sockets, so only the named certificate
            // is accepted.
            props.put("mail.smtp.ssl.socketFactory", pinnedSocketFactory(this.sslServerCert));
            // no second try with the default sockets when the certificate is refused
            props.put("mail.smtp.socketFactory.fallback", "false");
        }

        // With no user, no authentication is attempted.
        if (!StringUtil.isNullOrEmpty(this.user)) {
            props.put("mail.smtp.auth", "true");
            // Mechanism 0, or any value not listed here, leaves the choice of mechanism to Angus
            // Mail.
            if (this.authMechanism == 1 || this.authMechanism == 6) {
                props.put("mail.smtp.sasl.enable", "true");
                props.put("mail.smtp.sasl.mechanisms", this.authMechanism == 1 ? "CRAM-MD5" : "GSSAPI");
            } else if (this.authMechanism == 2) {
                props.put("mail.smtp.auth.mechanisms", "NTLM");
            } else if (this.authMechanism == 4) {
                props.put("mail.smtp.auth.mechanisms", "PLAIN");
            } else if (this.authMechanism == 7) {
                props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            }
        }

        if (this.firewallType != 0 && !StringUtil.isNullOrEmpty(this.firewallHost)) {
            // Type 1 is an HTTP proxy. Types 2 and 3 both set the SOCKS host and port.
            final String kind = this.firewallType == 1 ? "proxy" : "socks";
            props.put("mail.smtp." + kind + ".host", this.firewallHost);
            if (this.firewallPort > 0) {
                props.put("mail.smtp." + kind + ".port", String.valueOf(this.firewallPort));
            }
            // Only the HTTP proxy is given credentials. A null password is sent as empty.
            if (this.firewallType == 1 && !StringUtil.isNullOrEmpty(this.firewallUser)) {
                props.put("mail.smtp.proxy.user", this.firewallUser);
                props.put("mail.smtp.proxy.password", this.firewallPassword == null ? "" : this.firewallPassword);
            }
        }

        final Session session = Session.getInstance(props);
        // Debug is always on, so every protocol line reaches the listener through TraceStream.
        session.setDebugOut(new PrintStream(new TraceStream(), true));
        session.setDebug(true);
        return session;
    }

    private void connect(final Session session) throws MessagingException {
        this.listener.log(1, "Connecting to " + this.mailServer + ":" + this.mailPort + ".");
        String secret = this.password;
        final String identity = config("AuthorizationIdentity");
        // For XOAUTH2 the token comes from AuthorizationIdentity and replaces the password, with a
        // leading "Bearer " removed: "Bearer abc" gives "abc".
        if (this.authMechanism == 7 && !StringUtil.isNullOrEmpty(identity)) {
            secret = identity.startsWith("Bearer ") ? identity.substring(7) : identity;
        }
        this.transport = (SMTPTransport) session.getTransport("smtp");
        this.transport.connect(this.mailServer, this.mailPort,
                StringUtil.isNullOrEmpty(this.user) ? null : this.user, secret);
    }

    private MimeMessage buildMessage(final Session session) throws MessagingException {
        // The charset applies to the subject and to both bodies. It defaults to UTF-8 when not
        // configured.
        final String charset = StringUtil.isNullOrEmpty(config("Charset")) ? "UTF-8" : config("Charset");
        final MimeMessage message = new MimeMessage(session);

        if (!StringUtil.isNullOrEmpty(this.from)) {
            message.setFrom(new InternetAddress(this.from));
        }
        addRecipients(message, Message.RecipientType.TO, this.sendTo);
        addRecipients(message, Message.RecipientType.CC, this.cc);
        addRecipients(message, Message.RecipientType.BCC, this.bcc);
        message.setSubject(this.subject, charset);

        if (this.importance > 0) {
            message.setHeader("Importance", IMPORTANCE[this.importance]);
        }
        if (this.priority > 0) {
            message.setHeader("Priority", PRIORITY[this.priority]);
        }
        if (this.sensitivity > 0) {
            message.setHeader("Sensitivity", SENSITIVITY[this.sensitivity]);
        }
        if (!StringUtil.isNullOrEmpty(this.deliveryNotificationTo)) {
            message.setHeader("Return-Receipt-To", this.deliveryNotificationTo);
        }
        if (!StringUtil.isNullOrEmpty(this.readReceiptTo)) {
            message.setHeader("Disposition-Notification-To", this.readReceiptTo);
        }
        if (!StringUtil.isNullOrEmpty(this.otherHeaders)) {
            // Lines with no colon, or starting with one, are skipped. addHeader keeps any earlier
            // header of the same name.
            for (String line : this.otherHeaders.split("\r\n")) {
                final int colon = line.indexOf(':');
                if (colon > 0) {
                    message.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }

        // attachments named by "cid:" in the HTML go next to it, the others after the body
        final MimeMultipart related = new MimeMultipart("related");
        final MimeMultipart mixed = new MimeMultipart("mixed");
        for (Attachment attachment : this.attachments) {
            final MimeBodyPart part = new MimeBodyPart();
            String type = URLConnection.guessContentTypeFromName(attachment.name);
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.data,
                    type == null ? "application/octet-stream" : type)));
            part.setFileName(attachment.name);
            // The test is a plain substring search for "cid:" followed by the file name.
            if (this.messageHtml != null && this.messageHtml.contains("cid:" + attachment.name)) {
                // The Content-ID is written in angle brackets, while the HTML refers to the bare
                // name after "cid:".
                part.setContentID("<" + attachment.name + ">");
                part.setDisposition(Part.INLINE);
                related.addBodyPart(part);
            } else {
                mixed.addBodyPart(part);
            }
        }
        // Without ordinary attachments the body is the whole message. Otherwise the body becomes
        // the first part of multipart/mixed, ahead of the attachments.
        if (mixed.getCount() == 0) {
            setBody(message, charset, related);
        } else {
            final MimeBodyPart body = new MimeBodyPart();
            setBody(body, charset, related);
            mixed.addBodyPart(body, 0);
            message.setContent(mixed);
        }

        // saveChanges sets the Message-ID, so the ID is read only after this call.
        message.saveChanges();
        this.messageId = message.getMessageID();

        final String recordFile = config("RecordToFile");
        if (!StringUtil.isNullOrEmpty(recordFile)) {
            try {
                // Quotes are removed from the path. Each build writes the file again, so both send
                // and queue record the message.
                write(message, new File(recordFile.replace("\"", "")));
            } catch (IOException e) {
                throw new MessagingException(e.getMessage(), e);
            }
        }
        return message;
    }

    private void setBody(final MimePart part, final String charset, final MimeMultipart related) throws MessagingException {
        // Without HTML the part is plain text, and a null text becomes empty.
        if (StringUtil.isNullOrEmpty(this.messageHtml)) {
            part.setText(this.messageText == null ? "" : this.messageText, charset);
            return;
        }
        final MimeBodyPart text = new MimeBodyPart();
        text.setText(this.messageText, charset);
        MimeBodyPart html = new MimeBodyPart();
        html.setText(this.messageHtml, charset, "html");
        if (related.getCount() > 0) {
            // The HTML goes first in multipart/related, with the inline attachments after it. The
            // related part then takes the HTML's place, giving alternative(text, related(html,
            // inline parts)).
            related.addBodyPart(html, 0);
            html = new MimeBodyPart();
            html.setContent(related);
        }
        part.setContent(new MimeMultipart("alternative", text, html));
    }

    /**
     * TLS sockets that accept only the server certificate named by sslServerCert: that certificate
     * is the server's, whatever its issuer or the names in it.
     */
    private static SSLSocketFactory pinnedSocketFactory(final String sslServerCert) throws MessagingException {
        final X509ExtendedTrustManager pinned = new X509ExtendedTrustManager() {
            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                // Only chain[0], the server's own certificate, is compared.
                if (chain == null || chain.length == 0 || !isCertificate(chain[0], sslServerCert)) {
                    throw new CertificateException("The server certificate is not the one given in sslcert.");
                }
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType, final Socket socket) throws CertificateException {
                checkServerTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) throws CertificateException {
                checkServerTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                // Only server checks are expected here, so any client chain is refused.
                throw new CertificateException("Client certificates are not accepted.");
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket) throws CertificateException {
                checkClientTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) throws CertificateException {
                checkClientTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // The pinned trust manager alone decides which server is accepted.
            context.init(null, new TrustManager[] { pinned }, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** Whether the certificate is the one named as setSslServerCert describes; PEM armour, spaces and colons are ignored. */
    private static boolean isCertificate(final X509Certificate certificate, final String named) throws CertificateException {
        try {
            String value = named.trim();
            // A value naming an existing file is replaced by that file's text.
            if (new File(value).isFile()) {
                value = new String(Files.readAllBytes(new File(value).toPath()), StandardCharsets.ISO_8859_1);
            }
            // PEM armour lines, whitespace and colons are removed, so "AB:CD" compares as "ABCD".
            value = value.replaceAll("-----[^-]*-----|\\s|:", "");
            final byte[] encoded = certificate.getEncoded();
            // Checked in order: the whole certificate in base64, then its public key in base64,
            // then the MD5 and SHA-1 thumbprints in hex. Base64 is compared exactly, hex ignoring
            // case.
            return value.equals(Base64.getEncoder().encodeToString(encoded))
                    || value.equals(Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded()))
                    || value.equalsIgnoreCase(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(encoded)))
                    || value.equalsIgnoreCase(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(encoded)));
        } catch (IOException | GeneralSecurityException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    private static void addRecipients(final MimeMessage message, final Message.RecipientType type,
            final String addresses) throws MessagingException {
        if (!StringUtil.isNullOrEmpty(addresses)) {
            // The list is comma separated. A malformed list throws, which fails the whole build.
            message.setRecipients(type, InternetAddress.parse(addresses));
        }
    }

    private static void write(final MimeMessage message, final File file) throws IOException, MessagingException {
        try (OutputStream out = new FileOutputStream(file)) {
            message.writeTo(out);
        }
    }

    private MailException error(final Exception e) {
        // The code comes from the exception when it is a failed send. Otherwise it is the last
        // reply of an open transport. With neither, it is 0.
        int code = 0;
        if (e instanceof SMTPSendFailedException) {
            code = ((SMTPSendFailedException) e).getReturnCode();
        } else if (this.transport != null) {
            code = this.transport.getLastReturnCode();
        }
        // Errors are logged at level 2.
        this.listener.log(2, e.getMessage());
        return new MailException(code, e.getMessage(), e);
    }

    /** One attachment: its file name and content. */
    private static class Attachment {
        String name;
        byte[] data;
    }

    /** Passes each line of the session's trace to the listener. */
    private class TraceStream extends OutputStream {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        @Override
        public void write(final int b) {
            // Bytes are held until '\n', so a final line with no newline is not passed on until
            // one arrives.
            if (b != '\n') {
                this.line.write(b);
                return;
            }
            final byte[] data = this.line.toByteArray();
            this.line.reset();
            listener.onBytes(0, System.currentTimeMillis(), data.length, data);
            // ISO-8859-1 maps each byte to one char. trim removes the '\r' from the text, but the
            // '\r' stays in the bytes given to onBytes.
            final String text = new String(data, StandardCharsets.ISO_8859_1).trim();
            // Angus Mail's own "DEBUG" lines are logged at level 1, and the protocol lines at
            // level 0.
            listener.log(text.startsWith("DEBUG") ? 1 : 0, text);
        }
    }
}
