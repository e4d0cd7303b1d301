/*
 * Sends one email message from a request record through an SmtpClient. execute reads the server,
 * firewall, authentication, header, body and attachment inputs, configures the client, then either
 * sends directly or writes the message to a queue directory. It stores the resulting message ID in
 * the current row, commits it, and disconnects the client in a finally block if it is still
 * connected. getName returns the XML description of these inputs and outputs. The client is given
 * this object, and log masks credential lines before passing events to a logger taken from the
 * config during execute.
 */
package TeltaRen;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Implements SmtpEventListener, so the instance handed to the SmtpClient in execute also receives
 * its log and byte events.
 */
public class SmtpSendMessage extends BaseMailOperation implements MailOperation, SmtpEventListener 
{

    /**
     * Stays null until execute reads it from the config; log writes nothing while it is null.
     */
    private Logger logger;
    //whether the last line logged was a 334 challenge, which the client answers with credentials
    private boolean challenged;

    //[startdoc,template]
    /** This method returns the XML description of this command's interface.
     * @return an XML string describing this command's interface */
    @Override
    public String getName()
    {
        // Each append adds one element or continues the previous one until its closing '/>', so
        // the timeout input spans two appends, the second carrying its default of 60.
        StringBuilder describe = new StringBuilder();

        describe.append("<rsb:info desc='Sends an email message.'>");

        // The connection inputs shared by SMTP operations come from InfoTemplates, ahead of the
        // operation's own inputs.
        describe.append(InfoTemplates.connectionInputs("smtp"));

        describe.append("<input name=keepalive desc='Indicates whether the underlying SMTP connection should be reused.' values='FALSE,TRUE' def='FALSE'/>");
        describe.append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.'");
        describe.append(" default='60' />");
        describe.append("<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />");
        describe.append("<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />");
        describe.append("<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />");
        describe.append("<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />");
        describe.append("<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
        describe.append("<input name=sslmode              desc='The SSL mode to use while connecting to your server.' default='NONE'");
        describe.append(" values='NONE,IMPLICIT,EXPLICIT,AUTO' />");

        //logging info for debugging
        describe.append("<input name=showlog             desc='Whether to return the list of log messages generated during the operation.'");
        describe.append(" value='FALSE,TRUE' default='FALSE'/>");

        describe.append("<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>");

        //ssl certificate info
        describe.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' ");
        describe.append("def='TRUSTED'/>");
        describe.append("<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>");

        describe.append("<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />");
        describe.append("<output name=ssl:subject         desc='The subject of the SSL certificate.' />");

        describe.append("<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>");
        describe.append("<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>");
        describe.append("<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />");
        describe.append("<output name=ssl:publickey        desc='The public key of the certificate.'/>");
        describe.append("<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>");
        describe.append("<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>");
        describe.append("<output name=ssl:subject          desc='The subject of the SSL certificate.' />");


        // execute reads smtpserver from the config and falls back to a "server" value when it is
        // empty.
        describe.append("<input name=smtpserver source=smtp_server desc='Host name or IP address of the SMTP server.'/>");
        describe.append("<input name=smtpport   source=smtp_port desc='The port number that the server is listening on.' default='25'/>");

        describe.append("<input name=user       source=smtp_user desc='The username to present during authentication.'/>");
        describe.append("<input name=password   source=smtp_password desc='The password to present during authentication.'/>");



        // The indexed name and value entries are paired by position in buildPairs, which rejects
        // unequal counts.
        describe.append("<input name=header:name#            desc='The name for each custom header to pass with the request.' />");
        describe.append("<input name=header:value#           desc='The value for each custom header to pass with the request.' />");


        describe.append("<input name=uidmode         desc='If true, will return the unique server ID for the email message.  If false, returns the id of the message over the lifetime of the connection.' default='FALSE' />");

        describe.append("<input name=from            desc='The email address of the sender.' />");
        describe.append("<input name=to              desc='A comma separated list of addresses for destinations.' required=true/>");
        describe.append("<input name=subject         desc='The subject of the mail message.' required=true/>");
        describe.append("<input name=text            desc='The text body of the message to be sent (automatically set if html input is specified).' default=''/>");
        describe.append("<input name=html            desc='The HTML body of the message to be sent.' default=''/>");


        // attachment#, attachmentname# and attachmentData# are read at the same index i in
        // execute's attachment loop.
        describe.append("<input name=attachment#     desc='File(s) to attach to the message.' default=''/>");
        describe.append("<input name=attachmentname# desc='The attachment name(s).' default=''/>");
        describe.append("<input name=attachmentData# desc='Base64 encoded file data to attach to the message. (Must specify filename in attachment.)' default=''/>");
        describe.append("<input name=inlineimagename# desc='The inline image name(s)' default=''/>");
        describe.append("<input name=inlineimageData# desc='' default=''/>");


        // execute loops over these entries and reads inlineimagedata and inlineimagename at the
        // same index.
        describe.append("<input name=inlineimage# desc='A semicolon-separated list of the inline image identifiers (cids) to be included in the message.' default=''/>");


        describe.append("<input name=cc              desc='A comma separated list of addresses for the cc field.' />");
        describe.append("<input name=bcc             desc='A comma separated list of addresses for the bcc field.' />");



        describe.append("<input name=importance      desc='Importance of the mail message.' values='UNSPECIFIED,LOW,NORMAL,HIGH' ");
        describe.append("default='UNSPECIFIED' />");
        describe.append("<input name=priority        desc='Priority of the mail message.' values='UNSPECIFIED,NONURGENT,NORMAL,URGENT' ");
        describe.append("default='UNSPECIFIED' />");
        describe.append("<input name=sensitivity     desc='Sensitivity of the mail message.' values='UNSPECIFIED,PERSONAL,PRIVATE,COMPANYCONFIDENTIAL' ");
        describe.append("default='UNSPECIFIED' />");

        describe.append("<input name=deliverynotification    desc='Email address to send a delivery notification to.' />");
        describe.append("<input name=readreceipt             desc='Email address to send a read receipt to.' />");

        describe.append("<input name=localhost       desc='The name of the local host or user-assigned IP interface through which connections are initiated or accepted. Potentially useful on servers with multiple network interfaces.' />");

        describe.append("<input name=useipv6         desc='Whether or not to use IPv6.' values='FALSE,TRUE' default='FALSE' />");

        describe.append("<input name=charset         desc='The charset of this message to send.' default='UTF-8' />");

        // When queueDir is set in the config, execute queues the message instead of sending it.
        describe.append("<input name=queueDir        desc='The location on disk where the message will be written before sending.' />");

        // Filled from the client's message ID after sending or queuing.
        describe.append("<output name=messageid      desc='The ID for the message as returned from the server.' />");

        describe.append("</rsb:info>");


        return describe.toString();
    }
//[enddoc]

    //main procedure execution routine
    @Override
    public void execute(MailRecord request) throws ProcessingException {
        // Runs before the try block, so an exception here skips both the MailException handler and
        // the finally block.
        initialize(request);

        // Declared outside the try so the finally block can reach it, and it stays null if
        // construction fails, which the finally block's null check handles.
        SmtpClient sender = null;

        try {
            // Pulls the logger from the config objects, so log has no target until this line has
            // run.
            logger = (Logger)this.config.getObject("logger");

            // Passes this operation as the listener whose log method receives the client's events.
            sender = new SmtpClient(this);

            //get the ssl mode
            sender.setSslStartMode(getSslMode());

            // The server comes from the config rather than the request, and execute stops with an
            // error when both smtpserver and server are empty.
            String server = this.config.get("smtpserver");
            //fall back to the server parameter
            if (StringUtil.isNullOrEmpty(server)){
                server = this.config.get("server");
            }
            if (StringUtil.isNullOrEmpty(server)){
                throw ErrorMessages.newError(327683, "The attribute smtpserver is required by smtpSendMessage.", new Object[0]);
            }

            //mandatory
            sender.setMailServer(server);
            // The port is parsed as a long and narrowed to int.
            sender.setMailPort((int)ValueParser.parseLongValue(request.get("smtpport")));
            String localHost = request.get("localhost");
            if (!StringUtil.isNullOrEmpty(localHost)){
                sender.setLocalHost(localHost);
            }


            String timeout = request.get("timeout");
            if (!StringUtil.isNullOrEmpty(timeout)){
                // A non-numeric timeout throws NumberFormatException, which is not a MailException
                // and so leaves execute without being wrapped.
                sender.setTimeout(Integer.parseInt(timeout));
            }

            sender.config("UseTempFile=false");

            String recordFile = request.get("recordtofile");
            if (!StringUtil.isNullOrEmpty(recordFile)){
                // The file path is wrapped in double quotes inside the RecordToFile setting.
                sender.config("RecordToFile=\"" + recordFile + "\"");
            }


            //does the user want to go through a firewall
            if (! StringUtil.isNullOrEmpty(request.get("firewall_server"))){

                // Firewall settings apply only when firewall_server is given, and initFirewall
                // runs before any firewall setter.
                sender.initFirewall();
                sender.setFirewallHost(request.get("firewall_server"));
                String firewall_port = request.get("firewall_port");
                if (!StringUtil.isNullOrEmpty(firewall_port)){
                    sender.setFirewallPort(Integer.parseInt(firewall_port));
                }

                if (!StringUtil.isNullOrEmpty(request.get("firewall_user"))){
                    sender.setFirewallUser(request.get("firewall_user"));
                    String firewall_password = request.get("firewall_password");
                    if (!StringUtil.isNullOrEmpty(firewall_password)){
                        sender.setFirewallPassword(firewall_password);
                    }
                }

                // Maps none, tunnel, socks4 and socks5 to 0 to 3 in that order; any other name
                // leaves the firewall type unchanged.
                String firewallType = request.get("firewall_type").toLowerCase();
                if (firewallType.equals("none")){
                    sender.setFirewallType(0);
                }
                else if (firewallType.equals("tunnel")){
                    sender.setFirewallType(1);
                }
                else if (firewallType.equals("socks4")){
                    sender.setFirewallType(2);
                }
                else if (firewallType.equals("socks5")){
                    sender.setFirewallType(3);
                }
            }





            // The parsed boolean is concatenated into the setting as true or false.
            boolean handleIPV6 = ValueParser.parseBooleanValue(request.get("useipv6"));
            sender.config("UseIPv6=" + handleIPV6);

            // Maps unspecified, high, normal and low to 0 to 3 in that order; an unmatched value
            // calls no setter.
            if (request.get("importance").toLowerCase().equals("unspecified")) {
                sender.setImportance(0);
            } else if (request.get("importance").toLowerCase().equals("high")) {
                sender.setImportance(1);
            } else if (request.get("importance").toLowerCase().equals("normal")) {
                sender.setImportance(2);
            } else if (request.get("importance").toLowerCase().equals("low")) {
                sender.setImportance(3);
            }
            // Maps unspecified, normal, urgent and nonurgent to 0 to 3 in that order; an unmatched
            // value calls no setter.
            if (request.get("priority").toLowerCase().equals("unspecified")) {
                sender.setPriority(0);
            } else if (request.get("priority").toLowerCase().equals("normal")) {
                sender.setPriority(1);
            } else if (request.get("priority").toLowerCase().equals("urgent")) {
                sender.setPriority(2);
            } else if (request.get("priority").toLowerCase().equals("nonurgent")) {
                sender.setPriority(3);
            }
            // Maps unspecified, personal, private and companyconfidential to 0 to 3 in that order;
            // an unmatched value calls no setter.
            if (request.get("sensitivity").toLowerCase().equals("unspecified")) {
                sender.setSensitivity(0);
            } else if (request.get("sensitivity").toLowerCase().equals("personal")) {
                sender.setSensitivity(1);
            } else if (request.get("sensitivity").toLowerCase().equals("private")) {
                sender.setSensitivity(2);
            } else if (request.get("sensitivity").toLowerCase().equals("companyconfidential")) {
                sender.setSensitivity(3);
            }

            String deliveryNotification = request.get("deliverynotification");
            if (!StringUtil.isNullOrEmpty(deliveryNotification)){
                sender.setDeliveryNotificationTo(deliveryNotification);
            }
            // Unlike the delivery notification, the read-receipt address is passed on even when it
            // is empty.
            sender.setReadReceiptTo(request.get("readreceipt"));


            // The login name is valueOrDefault of email and user, computed twice, and the password
            // is set only when such a name exists.
            if (! StringUtil.isNullOrEmpty(StringUtil.valueOrDefault(request.get("email"),request.get("user")))){
                sender.setUser(StringUtil.valueOrDefault(request.get("email"),request.get("user")));
                String password = request.get("password");
                if (!StringUtil.isNullOrEmpty(password)){
                    sender.setPassword(password);
                }
            }

            //set the auth mechanism
            if (!StringUtil.isNullOrEmpty(request.get("authmechanism"))){
                // Maps UserPassword, CRAMMD5, NTLM, SASLPlain, Kerberos and XOAUTH2 to 0, 1, 2, 4,
                // 6 and 7; an unmatched name calls no setter.
                String authMech = request.get("authmechanism");
                if (StringUtil.matches(authMech, "UserPassword")){
                    sender.setAuthMechanism(0);
                }
                else if (StringUtil.matches(authMech, "CRAMMD5")){
                    sender.setAuthMechanism(1);
                }
                else if (StringUtil.matches(authMech, "NTLM")){
                    sender.setAuthMechanism(2);
                }
                else if (StringUtil.matches(authMech, "SASLPlain")){
                    sender.setAuthMechanism(4);
                }
                else if (StringUtil.matches(authMech, "Kerberos")){
                    sender.setAuthMechanism(6);
                }
                else if (StringUtil.matches(authMech, "XOAUTH2")){
                    sender.setAuthMechanism(7);
                }
            }

            // Reads the client's current UseManagedSecurityAPI setting and sets security mode 1
            // unless it parses as true; an unparseable value counts as false.
            if (!StringUtil.toBoolean(sender.config("UseManagedSecurityAPI"), false)){
                sender.setSecurityMode(1);
            }

            sender.config("DetectThreadInterrupt=true");

            //the one server certificate accepted; TRUSTED, the default, accepts any trusted one
            String sslCert = request.get("sslcert");
            // TRUSTED, matched through StringUtil.matches, and an empty value both leave the
            // server certificate unset.
            if (!StringUtil.isNullOrEmpty(sslCert) && !StringUtil.matches(sslCert, "TRUSTED")) {
                sender.setSslServerCert(sslCert);
            }

            // Runs after the authmechanism mapping, so a token forces mechanism 7 whatever was
            // chosen there, and the token is sent with a "Bearer " prefix.
            if (!StringUtil.isNullOrEmpty(request.get("OAuthAccessToken"))) {
                sender.config("AuthorizationIdentity=Bearer " + request.get("OAuthAccessToken"));
                sender.setAuthMechanism(7);
            }




            String cc = request.get("cc");
            if (!StringUtil.isNullOrEmpty(cc)){
                sender.setCc(cc);
            }

            String bcc = request.get("bcc");
            if (!StringUtil.isNullOrEmpty(bcc)){
                sender.setBcc(bcc);
            }

            //use the user as the from address if none is specified
            if (StringUtil.isNullOrEmpty(request.get("from"))){
                // The fallback sender address is the user input only, not the email input.
                sender.setFrom(request.get("user"));
            }
            else{
                sender.setFrom(request.get("from"));
            }
            String to = request.get("to");
            if (!StringUtil.isNullOrEmpty(to)){
                sender.setSendTo(to);
            }

            String subject = request.get("subject");
            if (!StringUtil.isNullOrEmpty(subject)){
                sender.setSubject(subject);

            }

            String charset = request.get("charset");
            if (!StringUtil.isNullOrEmpty(charset)){
                sender.config("Charset=" + charset);
            }

            // Set once whenever any attachment name is supplied, not per attachment.
            if (request.count("attachmentname") > 0) {
                // keep the attachment names given by the caller
                sender.config("OverrideFilename=True");
            }

            // Inline image names trigger the same setting.
            if (request.count("inlineimagename") > 0) {
                sender.config("OverrideFilename=True");
            }

            // Throws before any body or attachment is set when header names and values differ in
            // count.
            sender.setOtherHeaders(buildHeaders(request));

            String text = request.get("text");

            sender.setBounceHandling(false);

            /* If html is present it is sent as the body, otherwise the text
             * body is required.
             */
            String html = request.get("html");

            // An HTML body takes precedence and the text input is then ignored; only when HTML is
            // empty is text required.
            if (!StringUtil.isNullOrEmpty(html)){
                sender.setMessageHtml(html);
            }
            else{
//                make sure there is a text body if there is no html body.
                if (StringUtil.isNullOrEmpty(text)){
                    throw ErrorMessages.newError(393219, ErrorCategory.SQL, "Either html or text must be specified.");
                }
                sender.setMessageText(text);
            }

            // Each attachment picks its source in order: base64 data at index i, else a stream
            // stored in the config under stream:attachmentcontent, else a local file path.
            for (int i=0; i<request.count("attachment"); i++){

                // depending on how we arrived here, we might have a stream of attachment data or String based.
                InputStream stream = (InputStream)this.config.getObject("stream:attachmentcontent");
                // LocalFile is the fallback when neither base64 data nor a stored stream is
                // present.
                AttachmentSource source = AttachmentSource.LocalFile;
                String data = "";
                String attachment = request.getItem("attachment", i);

                if ( ! StringUtil.isNullOrEmpty(request.getItem("attachmentdata", i))){
                    data=request.getItem("attachmentdata", i);
                    source = AttachmentSource.Base64;
                }
                else if (stream != null){
                    source = AttachmentSource.Stream;
                }

                try{
                    if (source == AttachmentSource.LocalFile){

                        //folders cannot be attached, only files
                        if (StringUtil.isFolder(attachment)){
                            // The folder check applies only to local paths, not to base64 or
                            // stream sources.
                            throw ErrorMessages.newError(393220, ErrorCategory.SQL, "Folders can not be attached, try to attach files.");
                        }
                        // The display name is attachmentname at index i, else the file name taken
                        // from the path.
                        sender.addAttachment(StringUtil.valueOrDefault(request.getItem("attachmentname", i), StringUtil.fileName(attachment)), new FileInputStream(attachment));

                    } else if (source == AttachmentSource.Base64) {
                        byte decoded [] = StringUtil.decode(data);
                        // For base64 data the attachment value itself becomes the attachment name.
                        sender.addAttachment(attachment, new ByteArrayInputStream(decoded));
                    }
                    else {
                        sender.addAttachment(attachment, stream);
                        // The stream is cleared after one use, so with two attachments and one
                        // stored stream the second is read as a local path unless it has base64
                        // data.
                        this.config.putObject("stream:attachmentcontent", null);
                    }
                } catch (ProcessingException e){
                    // A ProcessingException, such as the folder error, is rethrown unchanged,
                    // while any other exception goes through Errors.wrap.
                    throw e;
                } catch (java.lang.Exception e) {
                    throw Errors.wrap(e);
                }

            }
            // Inline images use the same source order, with their stream stored under
            // stream:inlineimagecontent and no folder check.
            for (int i=0; i<request.count("inlineimage"); i++){

                // depending on how we arrived here, we might have a stream of attachment data or String based.
                InputStream stream = (InputStream)this.config.getObject("stream:inlineimagecontent");
                AttachmentSource source = AttachmentSource.LocalFile;
                String data = "";
                String attachment = request.getItem("inlineimage", i);

                if ( ! StringUtil.isNullOrEmpty(request.getItem("inlineimagedata", i))){
                    data=request.getItem("inlineimagedata", i);
                    source = AttachmentSource.Base64;
                }
                else if (stream != null){
                    source = AttachmentSource.Stream;
                }

                try{
                    if (source == AttachmentSource.LocalFile){


                        sender.addAttachment(StringUtil.valueOrDefault(request.getItem("inlineimagename", i), StringUtil.fileName(attachment)),
                                new FileInputStream(attachment));

                    } else if (source == AttachmentSource.Base64) {
                        // Base64 inline images go into a new slot whose index receives both the
                        // name and the decoded bytes.
                        int slot = sender.addAttachmentSlot();
                        sender.setAttachmentName(slot, attachment);
                        sender.setAttachmentData(slot, StringUtil.decode(data));
                    }
                    else {
                        sender.addAttachment(attachment, stream);
                        // As with attachments, the stored stream is cleared after one use.
                        this.config.putObject("stream:inlineimagecontent", null);
                    }
                } catch (java.lang.Exception e) {
                    // This loop has no separate ProcessingException clause, so every exception
                    // goes through Errors.wrap.
                    throw Errors.wrap(e);
                }

            }

            // Read from the config, and its presence alone selects queuing over sending.
            String queueDir =  this.config.get("queueDir");
            if (StringUtil.isNullOrEmpty(queueDir)){
                sender.send();
            }
            else{
                //keep the queue turned on
                sender.config("KeepQueue=True");
                // KeepQueue is set before the queue directory is assigned and queue is called.
                sender.setMessageQueueDir(queueDir);
                sender.queue(queueDir);
            }




            // The message ID is joined to an empty string, so any value is stored as text in the
            // current row.
            request.currentRow().put("messageid", "" + sender.getMessageId());

            // The row is committed only after the message ID has been stored in it.
            this.config.commitRow();
        } catch (MailException e) {
            // Only MailException is wrapped here; ProcessingExceptions from earlier steps pass
            // through unchanged.
            throw Errors.wrap(e);
        } finally {
            // Disconnects only a client that exists and reports a connection, and a MailException
            // here replaces any exception already leaving the try block.
            if  (null != sender && sender.isConnected()){
                try {
                    sender.disconnect();
                } catch (MailException socketDispose) {
                    throw Errors.wrap(socketDispose);
                }
            }
        }
    }
    //This method converts the sslmode string to its value
    private int getSslMode() throws ProcessingException
    {
        //get the port and the mode
        String mode = this.config.get("sslmode");
        // The port is read from the config, and 465 or 587 returns 0 before sslmode is examined,
        // so EXPLICIT on port 587 still yields 0.
        String port = this.config.get("smtpport");

        //in the case that a default port number is used,
        //we'll use a specific ssl mode
        if (!StringUtil.isNullOrEmpty(port) && (port.equals("465") || port.equals("587")))
            return 0;

        // For other ports, explicit gives 2, implicit 1 and none 3; any other mode such as AUTO
        // gives 0, and a missing mode gives 3.
        if (null != mode)
        {
            //set the proper value based on what was requested
            if (mode.toLowerCase().equals("explicit"))
                return 2;
            else if (mode.toLowerCase().equals("implicit"))
                return 1;
            else if (mode.toLowerCase().equals("none"))
                return 3;
            //any other value maps to 0
            else
                return 0;
        }
        return 3;
    }

    /**
     * Masking applies only to event type 0: a line containing LOGIN becomes "LOGIN *****", and a
     * line starting with AUTH or following a 334 line becomes "AUTH *****".
     */
    @Override
    public void log(int eventType, String message) {
        try {
            if (null != this.config && null != logger) {
                //Remove first layer of credentials
                if (eventType == 0 && message.contains("LOGIN")) {
                    message = "LOGIN *****";
                }
                //an AUTH command's own response (PLAIN, XOAUTH2 bearer) and the answers to the server's 334 challenges carry them too
                else if (eventType == 0 && (message.toUpperCase().startsWith("AUTH ") || challenged)) {
                    message = "AUTH *****";
                }
                if (eventType == 0) {
                    // Tested on the already masked text, so after a 334 line only the next type-0
                    // line is masked by the challenge rule, and that line then resets the flag.
                    challenged = message.startsWith("334");
                }

                //errors are logged with the error category, other events by their type
                if (eventType == 2)
                {
                    // Type 2 events are written at level 2 under ERROR; all others are written at
                    // level 3 under the category from logCategory.
                    logger.log(2, LogCategory.ERROR, message);
                }
                else
                {
                    logger.log(3, logCategory(eventType), message);
                }
            }
        } catch (java.lang.Exception logProblem) {
            //a problem occured when attempting to write to the log.
            //nothing useful can be done with this failure so just ignore it
        }
    }

    @Override
    public void onBytes(int type, long timestamp, int size, byte[] data){
        //raw packet data is not logged
    }

    /**
     * Builds the custom header block from the header:name and header:value pairs.
     */
    private static String buildHeaders(MailRecord req) throws ProcessingException
    {
        return buildPairs( req, "header:name", "header:value");
    }

    private static String buildPairs(MailRecord req, String name, String value) throws ProcessingException
    {
        // Returns an empty string when no pairs are given, and the error message names both input
        // names when their counts differ.
        String output = "";
        int nameCount = req.count(name);
        int valueCount = req.count(value);
        if (nameCount != valueCount){
            throw ErrorMessages.newError(393220, ErrorCategory.SQL, "You must provide the same number of parameters for {0} and {1}",name,value);
        }

        for (int i=0; i<nameCount;i++){
            // Each pair adds "name: value" plus CRLF, so X-A with 1 and X-B with 2 give "X-A:
            // 1\r\nX-B: 2\r\n".
            output += req.getItem(name,i) + ": " + req.getItem(value,i) +"\r\n";
        }
        
        return output;
    }

    /**
     * Returns the correct log category for the supplied event type
     * @param eventType the type of event
     */
    private LogCategory logCategory(int eventType)
    {
        // Type 0 maps to INFO and every other type maps to DETAIL; log calls this only for types
        // other than 2.
        if (eventType == 0)
        {
            return LogCategory.INFO;
        }
        else
        {
            return LogCategory.DETAIL;
        }
    }


    /**
     * Records where an attachment's bytes come from in execute's loops: a file path, decoded
     * base64 data, or a stream stored in the config.
     */
    enum AttachmentSource{
        LocalFile,
        Base64,
        Stream
    }

}
