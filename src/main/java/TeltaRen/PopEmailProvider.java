package TeltaRen;

import java.io.IOException;
import java.util.Hashtable;

public class PopEmailProvider extends BaseEmailProvider implements PopListener
{
	private static final Object LOCK = new Object();
	private PopClient connection;
	private static Hashtable connections = new Hashtable();
	private Logger logger;    
	
	private boolean pooled;
	
	private int pageIndex = 0;
	
	private boolean includeMessage = false;
	private boolean downloadAttachments = false;
	private String localFile = "";
	private String partFileName = "";
	private String partId = "";
	
	private boolean awaitingUid = false;
	private int foundIndex = 0;
	private String uid = "";
	
	public PopEmailProvider(ExecutionContext context) throws ProcessingException
    {
        super();
        this.context = context;
        logger = (Logger)context.getObject("logger");
    }
	
	private void connect() throws ProcessingException
    {
        if (pooled)
        {
            String key = connectionKey();
            
            // Pool lookup and insertion happen under one static lock so two providers cannot both
            // claim the same free pool slot.
            synchronized(LOCK)
            {
                selectConnection( key );
            }
        }
        else
            connection = new PopClient( this );
        
        // A reused pooled client may already be connected; only an unconnected one is configured
        // and connected.
        if (!connection.isConnected())
        {
            configureConnection();
            try
            {
                connection.connect();
            }
            catch (Exception ex)
            {
            	ErrorLog.logError( ex );
                throw ErrorFactory.create(327683, "Error while connecting to the POP server {0}",StringUtil.errorMessage(ex));
            }
        }
    }
	
	/**
     * Open a connection to POP3 email server
     *
     * @throws ProcessingException the processing exception
     */
    public void open() throws ProcessingException
    {
        connect();
    }
	
	public String disconnectSessions() throws ProcessingException
    {
        String connKey = connectionKey();
        int id = 1;
        String ret = "";
        
        //get synch lock
        synchronized(LOCK)
        {
            // Loops while the base key is present; the key and the counter are never advanced
            // here, so the loop ends only once the entry under the base key is idle and removed.
            while(connections.containsKey(connKey))
            {
                PopClient conn = (PopClient)connections.get( connKey );
                
                if(conn.isIdle())
                {
                	conn.setListener( this );
		            conn.disconnect();
		            connections.remove( connKey );
		            ret += "Disconnected: " + conn.getServer() + " for user: " + conn.getUser() + " ";	            
                }
                
                id++;
            }
        }
    		    
	    return ret;
	}
	
	private void selectConnection( String key )
    {
        String connKey = key;
        int id = 1;
        //no locking needed here, this is a private method, occurs inside synchronized block

        //iterate through the pooled connections stored under this key
        while(connections.containsKey(connKey))
        {
            PopClient conn = (PopClient)connections.get(connKey);

            //if current connection is not used
            if(conn.isIdle())
            {
	            // Reached only when the pooled client is idle, and the client has already been
	            // dereferenced by isIdle, so this branch is entered only when it is null.
	            if(conn == null)
	            {
	                connection = conn;
					connection.setListener(this);
	            }
	            else{
					// An idle pooled client is dropped from the pool and, if still connected,
					// disconnected; it is not reused.
					if(conn.isConnected())
						conn.disconnect();
	                
					connections.remove(connKey);
				}
            }

            // Pool keys are the base key, then the base key with 1, 2, 3 appended; the loop stops
            // at the first unused key, which createConnection then fills.
            connKey = key + id;
            id++;
        }

        //no reusable connection found, create new one
        if(connection == null)
            createConnection( connKey );
    }
	
	 private void createConnection(String key)
     {
         connection = new PopClient( this );
         connections.put( key, this.connection );
     }
	 
	 private void disconnect() throws ProcessingException
	    {
	        if(connection != null)
	        {
	            // Pooled clients stay connected so later calls can reuse them; only unpooled ones
	            // are closed here. The field is cleared in both cases.
	            if(!pooled && connection.isConnected())
	            {
	                try
	                {
	                    connection.disconnect();
	                }
	                catch (Exception ex)
	                {
	                	ErrorLog.logError( ex );
	                    throw ErrorFactory.create(0, "Error while disconnecting from the POP server {0}",StringUtil.errorMessage(ex));
	                }
	            }
	        }
	        connection = null;
	    }
	 
	 /**
	  * Builds the pool key from connection id, server, port, user and password joined by "&" and
	  * ending in "|", with "*" for each empty part. For example server "mail", port left empty and
	  * user "bob" with no password give "*&mail&110&bob&*|".
	  */
	 private String connectionKey() throws ProcessingException
	    {
	        StringBuffer sb = new StringBuffer();
	        
	        if (StringUtil.isEmpty( context.getParameter( "connectionid" ) ))
	            sb.append( "*" );
	        else
	        	sb.append( context.getParameter( "connectionid" ) );
	        
	        sb.append("&");
	        
	        if (StringUtil.isEmpty( context.getParameter("server") ))
	            sb.append("*" );
	        else
	            sb.append(context.getParameter("server") );
	        
	        sb.append("&");
	        
	        
	        // Defaults to "110" to match the port default used in configureConnection, so an empty
	        // port and "110" map to the same pool key.
	        sb.append( StringUtil.valueOrDefault( context.getParameter("port"), "110" ) );
	        
	        sb.append( "&" );
	        
	        // The same email-then-user precedence as configureConnection, so the key matches the
	        // login that is actually used.
	        if (!StringUtil.isEmpty( context.getParameter( "email" ) ))
	            sb.append( context.getParameter( "email" ) );
	        else if (!StringUtil.isEmpty( context.getParameter( "user" ) ))
	            sb.append( context.getParameter( "user" ) );
	        else            
	            sb.append( "*" );
	        
	        sb.append( "&" );
	        
	        if (!StringUtil.isEmpty( context.getParameter( "password" ) ))
	            sb.append( context.getParameter( "password" ) );
	        else
	            sb.append( "*" );
	        
	        sb.append( "|" );
	        return sb.toString();
	    }
	 
	 private void configureConnection() throws ProcessingException
	    {
	        
	        // Set the SSL mode.
	        connection.setSslMode( getSslMode() );
	        
	        connection.setServer( context.getParameter( "server" ));
	        connection.setPort( StringUtil.parseInt( context.getParameter( "port" ), 110 ));
	        
	        if (!StringUtil.isEmpty( context.getParameter( "email" ) ))
	        {
	            connection.setUser( context.getParameter( "email" ) );
	        }
	        else if (!StringUtil.isEmpty( context.getParameter( "user" ) ))
	        {
	            connection.setUser( context.getParameter( "user" ) );
	        }
	        
	        if (!StringUtil.isEmpty( context.getParameter( "password" ) ))
	        {
	            connection.setPassword( context.getParameter( "password" ) );
	        }
	        
	        int timeout = StringUtil.parseInt( context.getParameter( "timeout" ), 60 );
	        
	        // Set the timeout value.
	        connection.setTimeout( timeout );
	        
	        // Configure for the firewall if values exist
	        if( !StringUtil.isEmpty( context.getParameter( "firewall_server" ) ) ) 
	        {
	            connection.initFirewall();
	            connection.setFirewallHost( context.getParameter( "firewall_server" ) );
	            
	            // The type is lower-cased once here; an unknown type leaves the firewall type
	            // unset.
	            String fwType = StringUtil.valueOrDefault( context.getParameter( "firewall_type" ), "none" ).toLowerCase();
	            if( fwType.equals( "none" ) ) 
	            {
	                connection.setFirewallType( 0 );
	            } else if( fwType.equals( "tunnel" ) ) {
	                connection.setFirewallType( 1 );
	            } else if( fwType.toLowerCase().equals( "socks4" ) ) {
	                connection.setFirewallType( 2 );
	            } else if( fwType.equals( "socks5" ) ) {
	                connection.setFirewallType( 3 );
	            }     
	            
	            if( !StringUtil.isEmpty( context.getParameter( "firewall_port" ) )  )
	            {
	                // The long parse is narrowed to int, so values outside the int range wrap.
	                connection.setFirewallPort( (int)ValueParser.parseLongValue(  context.getParameter( "firewall_port" ) ) );
	            }
	            
	            if( !StringUtil.isEmpty( context.getParameter( "firewall_user" ) ) ) 
	            {
	                connection.setFirewallUser( context.getParameter( "firewall_user" ) );
	            }
	            
	            if( !StringUtil.isEmpty( context.getParameter( "firewall_password" ) ) )
	            {  
	                connection.setFirewallPassword( context.getParameter( "firewall_password" ) );
	            }
	        }
			
			connection.config( "SynchronizeEvents=false" ); 			
            ConnectionContext connectionContext = (ConnectionContext)context.getObject("connection");
            
            ConnectionConfigurator.configure(connection, connectionContext);
			connectionSettings = ConnectionConfigurator.getSettings( connectionContext );
        	connection.config("SSLIncludeCertChain=true");
			// Set after configuration so the base class sees the fully configured client.
			activeClient = connection;
			
            if (StringUtil.parseBoolean( context.getParameter("UseManagedSecurityAPI"), false))
            	connection.config("UseManagedSecurityAPI=true");
            else
            {
            	connection.config("UseManagedSecurityAPI=false");
            	connection.setSecurityProvider(1);
            }
            
        	
			connection.config("DetectThreadInterrupt=true");
			
			
			String recordFile = context.getParameter("recordtofile");
        	if (!StringUtil.isEmpty(recordFile))
        		connection.config("RecordToFile=\"" + recordFile + "\""); 
	    }
		
		private int getSslMode() throws ProcessingException
	    {
	        // get the SSL mode.  null= NONE, implicit = Implicit, explicit = Explicit  
	        String sslMode = StringUtil.valueOrDefault( context.getParameter("sslmode"), "NONE" );
	        String port = StringUtil.valueOrDefault( context.getParameter("port"), "110" );
	        
	        // Port 995 forces implicit mode (1) whatever sslmode says. Port is compared as text,
	        // so "0995" does not match.
	        if( port != null && !port.equals( "" ) && port.equals( "995" ) ) {
	            return 1; 
	        }
	        
	        
	        
	        // sslMode is never null here because valueOrDefault supplies "NONE"; in practice
	        // "none" and an empty value both give 3.
	        if( sslMode == null ) 
	        {
	        	return 3;
	        }
	        else if( sslMode.toLowerCase().equals( "explicit" ) )
	        {
	            return 2;
	        }
	        else if( sslMode.toLowerCase().equals( "implicit" ) )
	        {
	            return 1;
	        }
	        else if( sslMode.toLowerCase().equals( "none" ) ) 
	        {
	            return 3;
	        }
	        else 
	        {
	            // unrecognised mode
	            return 0;
	        }
	    }
		
		public void fetchSinceDate() throws ProcessingException
	    {
	        String dateAfter = context.getParameter("dateAfter");
	        if(StringUtil.isEmpty(dateAfter))
	            return;

	        String maxItems = StringUtil.valueOrDefault( context.getParameter("maxitems"), "0");
	        // Date filtering walks the whole mailbox from newest to oldest, so any paging or limit
	        // parameter is rejected rather than mixed with it.
	        if(!StringUtil.sameValue(maxItems, "0") 
	                || !StringUtil.isEmpty( context.getParameter("itemsperpage") ) || !StringUtil.isEmpty( context.getParameter("startpageindex") ) || !StringUtil.sameValue(StringUtil.valueOrDefault( context.getParameter("startid"), "0"), "0"))
	            throw ErrorFactory.createTyped( 393220, ErrorType.SQL, "When 'dateafter' parameter is configured, the 'maxitems', 'itemsperpage' and 'startpageindex' attributes must be set to empty." );

	        DateValue after = null;
	        try
	        {
	            // A numeric value of zero or less means the epoch, so every message qualifies; a
	            // positive value is read as unix seconds.
	            if(StringUtil.isNumeric(dateAfter))
	            {
	                int temp = StringUtil.parseInt(dateAfter, 0);
	                if(temp <= 0)
	                    after = new DateValue(0L);
	                else
	                    after = DateValue.fromUnixTime( StringUtil.parseLong(dateAfter, 0L), true);
	            }
	            else
	            {
	                after = DateValue.parse(dateAfter);
	            }
	        }
	        catch(Throwable _exc)
	        {
	            throw ErrorFactory.createTyped(0x60004, ErrorType.SQL, "Could not parste 'dateafter', please check whether 'dateAfter' is set to a legal unix timeStamp or date format");
	        }
	        
	        try
        	{
        		connect();		
	        	includeMessage = StringUtil.parseBoolean(context.getParameter("IncludeMessage"), false);	        
				downloadAttachments = StringUtil.parseBoolean(context.getParameter("DownloadAttachments"), false);
	        	int count = connection.getMessageCount();
	        	
	            DateValue current = null;
	
	            // Walks from the highest index down, treating higher indexes as newer mail.
	            for(int i = count; i > 0; i--)
	            {
	            	connection.selectMessage(i);
	                try{ connection.retrieveHeaders(); }catch(MailException me){ErrorLog.logWarning(me);}
	                current = DateValue.parse(connection.getMessageDate());
	
	                if(current.compareWith(after) > 0)
	                {
	                	if(includeMessage)
		   	        	{
		   					try{ connection.retrieve(); }catch(MailException me){ErrorLog.logWarning(me);}
		   					addMessageParts(context.currentRow(), i, connection.getMessageHeaders(), connection.getMessageText(), "");
		   			        addHeaders(context.currentRow(), i);
		   	        	}
		   	        	else
		   	        	{
		   	        		try{ connection.retrieveHeaders(); }catch(MailException me){ErrorLog.logWarning(me);}
                    		addHeaders(context.currentRow(), i);
		   	        	}
	                    context.commitRow();
	                }
	                else if(after.difference(current, 1) >= 1)
	                {
	                    return;
	                }
	            }     
        	}
        	finally
        	{
        		disconnect();
        	}                 
	    }
		
		public void fetchMessages() throws ProcessingException
    	{
			int startid = 0;

			try
			{
				connect();
				
		        try
		        {
		            // Only a parse exception falls back to UID lookup, so uidmode takes effect
		            // only when startid is not numeric.
		            startid = StringUtil.parseInt( context.getParameter("startid"), 0);
		        }
		        catch(Exception ex)
		            {
		                if(StringUtil.parseBoolean(context.getParameter("uidmode"), false))
		                {
		                    startid = findUid(StringUtil.valueOrDefault(context.getParameter("startid"), "0"));
		                }
		            }

		        int count = StringUtil.parseInt(context.getParameter("maxitems"), 0);
	
		        int offset = 0;
	
		        // A limit larger than a positive startid is cut to startid, because only startid
		        // messages lie at or below it.
		        if(startid > 0 && count > startid)
		        {
		            count = startid;
		        }
	
		        if(count <= 0)
		        {
		            count = connection.getMessageCount();
		        }
		        else if(count > connection.getMessageCount())
		            count = connection.getMessageCount();
	
		        // With no paging, the range runs from startid down by count. For example count 10
		        // and startid 0 read messages 10 down to 1, and pageIndex -1 suppresses
		        // nextpageindex.
		        if(StringUtil.isEmpty( context.getParameter("itemsperpage") ) || StringUtil.toInt(context.getParameter("itemsperpage")) <= 0)
		        {
		            if(startid == 0)
		                startid = count;
		            pageIndex = -1;
		            offset = count;
		        }
		        else
		        {
		            if(!StringUtil.isEmpty( context.getParameter("startpageindex") ))
		            {
		                // Page n skips n times itemsperpage messages from the top. For example
		                // startid 50, page 2 and 10 per page give offset 20, so startid becomes
		                // 30.
		                offset = StringUtil.toInt(context.getParameter("startpageindex")) * StringUtil.toInt(context.getParameter("itemsperpage"));
		                startid -= offset;
		                pageIndex = StringUtil.toInt(context.getParameter("startpageindex")) + 1;           
		            }
		            else
		            {
		                if(startid == 0)
		                    startid = count;
		                pageIndex = 1;
		            }
		            // The final page takes only what is left and clears pageIndex; otherwise
		            // offset becomes the page size. For example count 25, offset 20 and 10 per
		            // page give 5 messages with no next page.
		            if(offset + StringUtil.toInt(context.getParameter("itemsperpage")) >= count)
		            {
		                offset = count - offset;
		                pageIndex = -1;
		            }
		            else
		            {
		                offset = StringUtil.toInt(context.getParameter("itemsperpage"));
		            }
	           
		        }
		        
		        // fetchMessageRange excludes endid, so this reads startid down to startid minus
		        // offset plus 1.
		        fetchMessageRange(startid, (startid - offset));
			}	
			catch(Exception ex) {throw new FetchException(ex);}
			finally
			{
				disconnect();
			}
    }
		
		public int findUid(String uid) throws FetchException
		{    
			// The result arrives through onMessageUid callbacks fired during listMessageUids, so
			// the flags must be set before the call. foundIndex is not reset, so a match from an
			// earlier lookup on this instance still counts.
			awaitingUid = true;
				this.uid = uid;
	
				connection.listMessageUids();

	        if(foundIndex == 0)
	            throw new FetchException("MessageUID (" + uid + ") not found.");
			
			return foundIndex;
		}
		
		public void fetchMessageRange(int startid, int endid) throws ProcessingException
		{
			includeMessage = StringUtil.parseBoolean(context.getParameter("IncludeMessage"), false);
            downloadAttachments = StringUtil.parseBoolean(context.getParameter("DownloadAttachments"), false);
			
			for(int i = startid; i > endid; i--)
			{
				connection.selectMessage(i);
				
				if(includeMessage)
	        	{
	        		// A failed full retrieve ends the whole range early, so rows already committed
	        		// stay and later messages are not read.
	        		try{ connection.retrieve(); }catch(Exception me){ 
	        			ErrorLog.logError(me);
	        			logMessage(2, StringUtil.errorMessage(me));
	        			return;
	        			}
	        		
					addMessageParts(context.currentRow(), i, connection.getMessageHeaders(), connection.getMessageText(), "");
			        addHeaders(context.currentRow(), i);
	        	}
	        	else
	        	{
	        		try{ connection.retrieveHeaders(); }catch(MailException me){ErrorLog.logWarning(me);}
					 addHeaders(context.currentRow(), i);
	        	}
				
				// The same nextpageindex is written on every row of the page.
				addNextPageIndex(context.currentRow());
				context.commitRow();

				
			}
		}
		
		public void addHeaders(ResultRow row, int id) throws ProcessingException
		{
			if(StringUtil.parseBoolean(context.getParameter("uidmode"), false))
			{
				row.set("Id", connection.getMessageUid());
			}
			else
			{
				row.set("Id", StringUtil.intToString(id));
			}
			
			row.set("Size", StringUtil.formatNumber(connection.getMessageSize()));
			row.set("Subject", connection.getMessageSubject() );
	        row.set("Date", connection.getMessageDate() );
	        row.set("From", connection.getMessageFrom() );
	        row.set("To", connection.getMessageTo() );
	        row.set("CC", connection.getMessageCc() );
	        
	        if(includeMessage)
	        	row.set("Headers", connection.getMessageHeaders());
		}
		
		
		public void addMessageParts(ResultRow row, int id, String headers, String body, String partPrefix) throws ProcessingException
	    {
	        MimeParser msg = new MimeParser();
	        boolean foundBody= false;

	        msg.setMessageHeaders(headers);
	        msg.setMessageText(body);
	        
	        String attachmentFolder = StringUtil.valueOrDefault( context.getParameter("AttachmentFolder"), "");
	        String emlFolder = StringUtil.valueOrDefault( context.getParameter("EMLFolder"), "");
	        String emlName = "";
	        
	        if(attachmentFolder.contains("\\"))
	        	attachmentFolder = attachmentFolder.replaceAll("\\\\", "/");
	        
	        if(!StringUtil.isEmpty(attachmentFolder) && !attachmentFolder.endsWith("/"))
	        	attachmentFolder += "/";
	        
	        if(emlFolder.contains("\\"))
	        	emlFolder = emlFolder.replaceAll("\\\\", "/");
	        
	        if(!StringUtil.isEmpty(emlFolder) && !emlFolder.endsWith("/"))
	        	emlFolder += "/";
	        
	        // With more than one message in the mailbox, files go under a subfolder named after
	        // the message index, giving for example "eml/7/7.eml".
	        if(connection.getMessageCount() > 1)
	        	emlName += id + "/";
	        
	        boolean overwrite = StringUtil.parseBoolean(context.getParameter("Overwrite"), false);
	        
	        // The .eml file is headers then body, written only when attachments are downloaded and
	        // an EML folder is set. An existing file is kept unless Overwrite is set.
	        if(downloadAttachments && !StringUtil.isEmpty(emlFolder) && (overwrite || !StringUtil.fileExists(emlFolder + emlName + id + ".eml")))
	        {
	        	StringUtil.writeTextFile(context, headers, emlFolder + emlName + id + ".eml");
	        	StringUtil.appendTextFile(context, body, emlFolder + emlName + id + ".eml", true);
	        }
	        
	        try
	        {
	        	msg.decode();
	        }
	        catch(MailException me)
	        {
	        	// Code 282 is the one decode failure that is treated as a non-MIME message: the
	        	// raw body is returned with empty part fields instead of failing.
	        	if(me.getCode() == 282)
	        	{
	        		row.set("part:contenttype#", "");
		            row.set("part:filename#", "");
		            row.set("part:id#", "");
		            row.set("part:size#", "");
		            row.set("body", body);
	        		return;
	        	}
	        	else
	        		throw ErrorFactory.create( 327685, "Could not decode MimeMessage for index id: {0} {1}", id, StringUtil.errorMessage( me ));
	        } catch (Exception e) {
	        	throw ErrorFactory.create( 327685, "Could not decode MimeMessage for index id: {0} {1}", id, StringUtil.errorMessage( e ));
			}
	
	        for(int i = 0; i < msg.getPartCount() ; i++)
	        {
	            if(msg.getPartContentType(i).toLowerCase().startsWith("multipart"))
	            {
	                // Nested multipart parts recurse with a dotted prefix, so part 3 inside part 2
	                // gets the id "2.3".
	                addMessageParts(row, id, msg.getPartHeaders(i), StringUtil.dataToString(msg.getPartData(i)), i + 1 + ".");
	            }
	            else
	            {
	                String tempCt = msg.getPartContentType(i);
	
	                // The first unnamed text/plain or text/html part becomes the body; later ones
	                // are treated as ordinary parts.
	                if(row.valueCount("body") == 0 && msg.getPartFilename(i).equals("") 
	                		&& (tempCt.equalsIgnoreCase("text/plain") || tempCt.equalsIgnoreCase("text/html"))
	                		 && !foundBody)
	                {
	                	foundBody = true;
	                	
	                	String headerLower = msg.getPartHeaders(i).toLowerCase();
	                    String charsetTag = "charset=";
	                    int beginIndex = -1;
	                    beginIndex = headerLower.indexOf(charsetTag);
	                    
	                	if(beginIndex == -1)
	                	{
	                    	row.set("body", StringUtil.dataToString(msg.getPartData(i)));
	                	}
	                    else
	                    {
	                        // Takes the charset up to the next ";", then strips quotes and spaces.
	                        // For example a header with charset="utf-8"; format=flowed gives
	                        // utf-8.
	                        String temp = headerLower.substring(beginIndex + charsetTag.length());
	                        int endIndex = temp.indexOf(';');
	                        
	                        if(endIndex != -1)
	                            temp = temp.substring(0,endIndex);

	                        temp = temp.replaceAll("\"", "");
	                        temp = temp.trim();
	                        row.set("body", StringUtil.decodeData(msg.getPartData(i), temp));
	                    }
	                	
	                }
	                else if(downloadAttachments && !StringUtil.isEmpty(msg.getPartFilename(i)))
	                {
	                	String fileName = msg.getPartFilename(i);
	                	if(!StringUtil.isEmpty(attachmentFolder))
			        	{
			        		// Keeps only the last path segment of the sender's file name so an
			        		// attachment cannot name a path outside the folder.
			        		String partName = attachmentFileName(msg.getPartFilename(i));
			        		StringUtil.createDirectories(attachmentFolder + emlName);
			        		String fullPath = attachmentFolder + emlName + partName;
			        		fileName = partName;
			        		
			        		if(!overwrite)
			        		{
			        			try
			        			{
			        				// Without Overwrite, a free name is picked in the folder and
			        				// the reported file name follows it.
			        				fullPath = StringUtil.uniqueFilePath(partName, attachmentFolder + emlName);
			        				fileName = StringUtil.getFileName(fullPath);    				
			        			}
			        			catch(IOException ie)
			        			{
			        				throw new ProcessingException("IOException", StringUtil.errorMessage(ie));
			        			}
			        		} 
			        		else
			        			row.set("Attachments#", partName);
			        			
			        		StringUtil.writeDataFile(context, msg.getPartData(i), fullPath);
			        		row.set("AttachmentData#", "Saved to: " + attachmentFolder);
			        	}
			        	else if(StringUtil.isEmpty(attachmentFolder)){
			        		row.set("AttachmentData#", StringUtil.encodeAttachment(msg.getPartData(i)));
			        	}
			        	
			        	row.set("Attachments#", fileName);
	                }
	                
	                // When a part id or file name is being fetched, non-matching parts are skipped
	                // entirely and add no part columns.
	                if(!StringUtil.isEmpty(partId))
	                {
	                    if(partId.equals(partPrefix + (i+1)))
	                    {
	                    	if(!StringUtil.isEmpty(localFile))
	                    	{
	                    		StringUtil.writeDataFile(context, msg.getPartData(i), localFile);
	                    		row.set("content", localFile);
	                    	}
	                    	else if(!StringUtil.isEmpty(row.get("operation")) && row.get("operation").toLowerCase().equals("popgetpart"))
	                            row.set("content", StringUtil.dataToString(StringUtil.encodeContent(msg.getPartData(i))));
	                    	else
	                    		row.set("content", StringUtil.dataToString(msg.getPartData(i)));
	                    }
	                    else
	                        continue;
	                }
	                else if(!StringUtil.isEmpty(partFileName))
	                {
	                    if(partFileName.equals(StringUtil.valueOrDefault(msg.getPartFilename(i), "")))
	                    {
	                    	if(!StringUtil.isEmpty(localFile))
	                    	{
	                    		StringUtil.writeDataFile(context, msg.getPartData(i), localFile);
	                    		row.set("content", localFile);
	                    	}
	                    	else if(!StringUtil.isEmpty(row.get("operation")) && row.get("operation").toLowerCase().equals("popgetpart"))
	                            row.set("content", StringUtil.dataToString(StringUtil.encodeContent(msg.getPartData(i))));
	                    	else
	                    		row.set("content", StringUtil.dataToString(msg.getPartData(i)));
	                    }
	                    else
	                        continue;
	                }
	                
	                if(!StringUtil.isEmpty(row.get("operation")) && row.get("operation").toLowerCase().equals("popgetpart"))
					{
						addHeaders(row, 0);
					}
	                
	                row.set("part:contenttype#", StringUtil.valueOrDefault(msg.getPartContentType(i), ""));
		            row.set("part:filename#", StringUtil.valueOrDefault(msg.getPartFilename(i), ""));
		            row.set("part:id#", partPrefix + (i+1));
		            row.set("part:size#", StringUtil.intToString(msg.getPartSize(i)));
	            }
	        }
	        
	        // If no text part qualified, the raw undecoded body is used.
	        if(!foundBody)
	        	row.set("body", body);
	    }
		
		/**
		 * Both slash kinds count as separators. For example "a\b/c.txt" gives "c.txt".
		 */
		private static String attachmentFileName(String name)
		{
			String normalized = name.replace('\\', '/');
			return normalized.substring(normalized.lastIndexOf('/') + 1);
		}
		
		public void fetchPart() throws ProcessingException
		{
	        connect();
	        if(StringUtil.isEmpty( context.getParameter("id") )) {
	            throw ErrorFactory.createTyped( 393219, ErrorType.SQL, "Id must be specified." );
	        }

	        if(StringUtil.isEmpty( context.getParameter("partid") ) && StringUtil.isEmpty( context.getParameter("partfilename") )) {
	            throw ErrorFactory.createTyped( 393219, ErrorType.SQL, "PartId or PartFileName must be specified." );
	        }

	        if(!StringUtil.isEmpty( context.getParameter("partid") ))
	            partId = context.getParameter("partid");
	        else if(!StringUtil.isEmpty( context.getParameter("partfilename") ))
	            partFileName = context.getParameter("partfilename");
	        
	        if(!StringUtil.isEmpty( context.getParameter("localfile") ))
	        	localFile = context.getParameter("localfile");
	        
	        // Part fetches never write attachments to disk; only the requested part content is
	        // returned.
	        downloadAttachments = false;
	        
	        int id = StringUtil.toInt( context.getParameter("id") );

			connection.selectMessage(id);
			
			try{ connection.retrieve(); }catch(MailException me){ErrorLog.logWarning(me);}
			addMessageParts(context.currentRow(), id, connection.getMessageHeaders(), connection.getMessageText(), "");

			// A missing content column means no part matched partid or partfilename.
			if(context.currentRow().get("content") == null)
			{
				throw ErrorFactory.create( 0, "The requested attachment part or file could not be found.");
			}

	        context.commitRow();
	        
		}
		
		public void addNextPageIndex(ResultRow row) throws ProcessingException
		{
			if(pageIndex > 0)
	        {
	            row.set("nextpageindex", StringUtil.intToString(pageIndex));
	        }
		}
	
	public void deleteMessage() throws ProcessingException
	{
		try{
			connect();
			connection.selectMessage(StringUtil.toInt(context.getParameter("Id")));
			connection.deleteMessage();
		}
		catch(Exception ex){
			ErrorLog.logError(ex);
			throw ErrorFactory.createTyped( 393220, ErrorType.SQL, "Error deleting POP message. {0}", StringUtil.errorMessage(ex) );
		} finally{			
			disconnect();
		}
	}

	@Override
	public void onMessageUid(int index, String uid, int size)
	{
		// Records only the first matching UID per lookup; later callbacks are ignored once
		// awaitingUid is cleared.
		if(awaitingUid && this.uid.equals(uid))
		{
			foundIndex = index;
			awaitingUid = false;
		}
	}

	@Override
	public void onPartData(int bytesTotal, long lastModified, int percentDone,
			byte[] buff, boolean hasMore)
	{}

	@Override
	public void onStatus(String desc, String status)
	{}
	
	@Override
	public void logMessage(int mode, String message)
	{
		// Logging errors are swallowed so a logging failure never interrupts mail processing.
		try{
			
			if(context == null || logger == null)
				return;
			if (mode == 0)
			{
				// Mode 0 is client traffic; a line containing PASS is masked so the password is
				// not logged.
				if(message.contains("PASS"))
					message = "PASS *****";
			}
			else if(mode == 2)
			{
				logger.log(2, LogCategories.GENERAL, message);
				return;
			}

			logger.log(3, toLogLevel(mode), message);
		} catch(Exception ex){}
	}
	
	private LogCategory toLogLevel(int mode)
	{
		if(mode == 0)
			return LogCategories.CLIENT;
		return LogCategories.SERVER;
	}

}
