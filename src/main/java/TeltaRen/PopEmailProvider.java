/*
 * Reads mail from a POP server into the rows of a MailRecord: each public fetch method connects,
 * selects message numbers, retrieves headers or full text, fills the current row through
 * addHeaders and addMessageParts, then commits it and disconnects. With keepalive set, clients are
 * drawn from a static table shared by all instances, keyed by connection id, server, port, user
 * and password, and every access to it runs under one static lock. Otherwise each call builds its
 * own client. The client reports back to this object as its listener: onMessageUid lets findUid
 * learn a UID's index, and logMessage passes session lines to the logger. Per-call settings such
 * as pageIndex, partId and the download flags live in fields, so successive calls on one instance
 * see each other's values.
 */
package TeltaRen;

import java.io.IOException;
import java.util.Hashtable;

public class PopEmailProvider extends BaseMailOperation implements PopListener
{
	/**
	 * Guards the static connections table; both selectConnection and disconnectSessions read and
	 * change it only inside this lock.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Client for the current call. connect sets it, and disconnect clears it to null.
	 */
	private PopClient connection;
	private MailRecord context;
	/**
	 * Pooled clients keyed by connectionKey(). Further clients with the same settings are stored
	 * under that key with 1, 2, 3… appended.
	 */
	private static Hashtable connections = new Hashtable();
	private Logger logger;    
	
	/**
	 * From keepalive, default false. When true, connect takes a client from the pool and
	 * disconnect leaves its session open.
	 */
	private boolean pooled;
	
	/**
	 * Value written as nextpageindex. fetchMessages sets -1 when there is no further page, and
	 * addNextPageIndex writes only values above 0.
	 */
	private int pageIndex = 0;
	
	private boolean includeMessage = false;
	private boolean downloadAttachments = false;
	/**
	 * partId or partFileName picks a single part in addMessageParts. localFile, when set, receives
	 * that part's data. Empty values mean no selection.
	 */
	private String localFile = "";
	private String partFileName = "";
	private String partId = "";
	
	/**
	 * Handshake between findUid and the onMessageUid callback: foundIndex stays 0 until a listed
	 * UID equals uid.
	 */
	private boolean awaitingUid = false;
	private int foundIndex = 0;
	private String uid = "";
	
	/**
	 * The context must hold a ConnectionContext under "connection"; the logger is taken from it
	 * for logMessage.
	 */
	public PopEmailProvider(MailRecord context) throws ProcessingException
    {
        super();
        this.context = context;
        logger = ((ConnectionContext)context.getObject("connection")).getLogger();
        pooled = StringUtil.toBoolean(context.get("keepalive"), false);
    }
	
	/**
	 * A reused pooled client that is still connected keeps its session, so configureConnection
	 * runs only for a client that is not yet connected. A connect failure is logged and rethrown
	 * as a ProcessingException.
	 */
	private void connect() throws ProcessingException
    {
        if (pooled)
        {
            String key = connectionKey();
            
            synchronized(LOCK)
            {
                selectConnection( key );
            }
        }
        else
            connection = new PopClient( this );
        
        if (!connection.isConnected())
        {
            configureConnection();
            try
            {
                connection.connect();
            }
            catch (Exception ex)
            {
            	Log.error( ex );
                throw ErrorMessages.newError(327683, "Error while connecting to the POP server {0}",StringUtil.getMessage(ex));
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
	
	/**
	 * Returns one "Disconnected: server for user: name" entry for each idle pooled client it
	 * closed, or an empty string when none were idle. The listener is switched to this object so
	 * the client's session log during QUIT reaches this logger.
	 */
	public String disconnectSessions() throws ProcessingException
    {
        String connKey = connectionKey();
        int id = 1;
        String ret = "";
        
        //get synch lock
        synchronized(LOCK)
        {
            // Walks the base key, then the base key with 1, 2, 3 appended, up to the first unused
            // key; a busy client is left in the pool.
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
                
                connKey = connectionKey() + id++;
            }
        }
    		    
	    return ret;
	}
	
	/**
	 * The caller must hold LOCK. For example, with K busy, K1 idle and K2 idle, K1 is taken, K2 is
	 * dropped, and the walk stops at the missing K3. If none is idle, a new client is stored under
	 * K3. If connection is already set on entry, no client is taken and every idle one is dropped.
	 */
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
	            // The first idle pooled client is taken for this call.
	            if(connection == null)
	            {
	                connection = conn;
					connection.setListener(this);
	            }
	            else{
					// Any further idle pooled client is dropped from the pool and, if still
					// connected, disconnected.
					if(conn.isConnected())
						conn.disconnect();
	                
					connections.remove(connKey);
				}
            }

            // Keys after the base are the base plus 1, 2, 3…, matching those that createConnection
            // stores.
            connKey = key + id;
            id++;
        }

        //no reusable connection found, create new one
        if(connection == null)
            createConnection( connKey );
    }
	
	 /**
	  * The new client goes into the table under the first free key so later calls can find it. It
	  * stays unconnected until connect configures and opens it.
	  */
	 private void createConnection(String key)
     {
         connection = new PopClient( this );
         connections.put( key, this.connection );
     }
	 
	 /**
	  * A pooled client is left open in the table. Only the field is cleared, so the next connect
	  * selects again. A failed disconnect is wrapped with error code 0.
	  */
	 public void disconnect() throws ProcessingException
	    {
	        if(connection != null)
	        {
	            if(!pooled && connection.isConnected())
	            {
	                try
	                {
	                    connection.disconnect();
	                }
	                catch (Exception ex)
	                {
	                	Log.error( ex );
	                    throw ErrorMessages.newError(0, "Error while disconnecting from the POP server {0}",StringUtil.getMessage(ex));
	                }
	            }
	        }
	        connection = null;
	    }
	 
	 /**
	  * Builds the pool key from the same login values configureConnection applies, with "*" for an
	  * empty value and port defaulting to 110. For example, no connectionid, server srv, no port,
	  * user u1 and no password give "*&srv&110&u1&*|". Differing passwords therefore never share a
	  * client.
	  */
	 private String connectionKey() throws ProcessingException
	    {
	        StringBuffer sb = new StringBuffer();
	        
	        if (StringUtil.isNullOrEmpty( context.get( "connectionid" ) ))
	            sb.append( "*" );
	        else
	        	sb.append( context.get( "connectionid" ) );
	        
	        sb.append("&");
	        
	        if (StringUtil.isNullOrEmpty( context.get("server") ))
	            sb.append("*" );
	        else
	            sb.append(context.get("server") );
	        
	        sb.append("&");
	        
	        
	        sb.append( StringUtil.valueOrDefault( context.get("port"), "110" ) );
	        
	        sb.append( "&" );
	        
	        if (!StringUtil.isNullOrEmpty( context.get( "email" ) ))
	            sb.append( context.get( "email" ) );
	        else if (!StringUtil.isNullOrEmpty( context.get( "user" ) ))
	            sb.append( context.get( "user" ) );
	        else            
	            sb.append( "*" );
	        
	        sb.append( "&" );
	        
	        if (!StringUtil.isNullOrEmpty( context.get( "password" ) ))
	            sb.append( context.get( "password" ) );
	        else
	            sb.append( "*" );
	        
	        sb.append( "|" );
	        return sb.toString();
	    }
	 
	 /**
	  * Applies the context's settings to the client before it connects. Port defaults to 110 and
	  * the timeout to 60. email is preferred over user for the login, as in connectionKey.
	  * Firewall settings apply only when firewall_server is set.
	  */
	 private void configureConnection() throws ProcessingException
	    {
	        
	        // Set the SSL mode.
	        connection.setSslMode( getSslMode() );
	        
	        connection.setServer( context.get( "server" ));
	        connection.setPort( StringUtil.parseInt( context.get( "port" ), 110 ));
	        
	        if (!StringUtil.isNullOrEmpty( context.get( "email" ) ))
	        {
	            connection.setUser( context.get( "email" ) );
	        }
	        else if (!StringUtil.isNullOrEmpty( context.get( "user" ) ))
	        {
	            connection.setUser( context.get( "user" ) );
	        }
	        
	        if (!StringUtil.isNullOrEmpty( context.get( "password" ) ))
	        {
	            connection.setPassword( context.get( "password" ) );
	        }
	        
	        int timeout = StringUtil.parseInt( context.get( "timeout" ), 60 );
	        
	        // Set the timeout value.
	        connection.setTimeout( timeout );
	        
	        // Configure for the firewall if values exist
	        if( !StringUtil.isNullOrEmpty( context.get( "firewall_server" ) ) ) 
	        {
	            connection.initFirewall();
	            connection.setFirewallHost( context.get( "firewall_server" ) );
	            
	            // Types map none to 0, tunnel to 1, socks4 to 2 and socks5 to 3, compared in lower
	            // case. Any other value calls no setter.
	            String fwType = StringUtil.valueOrDefault( context.get( "firewall_type" ), "none" ).toLowerCase();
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
	            
	            if( !StringUtil.isNullOrEmpty( context.get( "firewall_port" ) )  )
	            {
	                // The port is parsed as a long and then narrowed to int.
	                connection.setFirewallPort( (int)ValueParser.parseLongValue(  context.get( "firewall_port" ) ) );
	            }
	            
	            if( !StringUtil.isNullOrEmpty( context.get( "firewall_user" ) ) ) 
	            {
	                connection.setFirewallUser( context.get( "firewall_user" ) );
	            }
	            
	            if( !StringUtil.isNullOrEmpty( context.get( "firewall_password" ) ) )
	            {  
	                connection.setFirewallPassword( context.get( "firewall_password" ) );
	            }
	        }
			
			connection.config( "SynchronizeEvents=false" ); 			
            ConnectionContext connectionContext = (ConnectionContext)context.getObject("connection");
            
            ConnectionFactory.configure(connection, connectionContext);
			// Also sets the inherited socketFactory and activeClient from the same connection
			// context.
			socketFactory = ConnectionFactory.create( connectionContext );
        	connection.config("SSLIncludeCertChain=true");
			activeClient = connection;
			
            if (StringUtil.toBoolean( context.get("UseManagedSecurityAPI"), false))
            	connection.config("UseManagedSecurityAPI=true");
            else
            {
            	connection.config("UseManagedSecurityAPI=false");
            	connection.setSecurityProvider(1);
            }
            
        	
			connection.config("DetectThreadInterrupt=true");
			
			
			// The file path is wrapped in double quotes inside the config string.
			String recordFile = context.get("recordtofile");
        	if (!StringUtil.isNullOrEmpty(recordFile))
        		connection.config("RecordToFile=\"" + recordFile + "\""); 
	    }
		
		/**
		 * Port "995" returns 1 whatever sslmode says; for example, port 995 with sslmode explicit
		 * still gives 1. Otherwise sslmode is compared case-insensitively: explicit gives 2,
		 * implicit gives 1, and none or an unset value (defaulted to "NONE") gives 3. Any other
		 * value gives 0.
		 */
		private int getSslMode() throws ProcessingException
	    {
	        // get the SSL mode.  null= NONE, implicit = Implicit, explicit = Explicit  
	        String sslMode = StringUtil.valueOrDefault( context.get("sslmode"), "NONE" );
	        String port = StringUtil.valueOrDefault( context.get("port"), "110" );
	        
	        if( port != null && !port.equals( "" ) && port.equals( "995" ) ) {
	            return 1; 
	        }
	        
	        
	        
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
		
		/**
		 * Returns without rows when dateAfter is empty. A numeric value of 0 or less means time 0,
		 * a larger number is read as Unix time, and other text is parsed as a date. The scan runs
		 * from the highest message number down and commits a row for each message dated after that
		 * point. An older message is skipped while after.difference(current, 1) stays below 1.
		 * Once it reaches 1, the scan ends and lower-numbered messages are never examined.
		 */
		public void fetchSinceDate() throws ProcessingException
	    {
	        String dateAfter = context.get("dateAfter");
	        if(StringUtil.isNullOrEmpty(dateAfter))
	            return;

	        String maxItems = StringUtil.valueOrDefault( context.get("maxitems"), "0");
	        // Paging is refused here: maxitems and startid must be 0 or unset, and itemsperpage
	        // and startpageindex must be empty.
	        if(!StringUtil.matches(maxItems, "0") 
	                || !StringUtil.isNullOrEmpty( context.get("itemsperpage") ) || !StringUtil.isNullOrEmpty( context.get("startpageindex") ) || !StringUtil.matches(StringUtil.valueOrDefault( context.get("startid"), "0"), "0"))
	            throw ErrorMessages.newError( 393220, ErrorCategory.SQL, "When 'dateafter' parameter is configured, the 'maxitems', 'itemsperpage' and 'startpageindex' attributes must be set to empty." );

	        DateValue after = null;
	        try
	        {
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
	            throw ErrorMessages.newError(0x60004, ErrorCategory.SQL, "Could not parste 'dateafter', please check whether 'dateAfter' is set to a legal unix timeStamp or date format");
	        }
	        
	        try
        	{
        		connect();		
	        	includeMessage = StringUtil.toBoolean(context.get("IncludeMessage"), false);	        
				downloadAttachments = StringUtil.toBoolean(context.get("DownloadAttachments"), false);
	        	int count = connection.getMessageCount();
	        	
	            DateValue current = null;
	
	            // Message numbers run from count down to 1.
	            for(int i = count; i > 0; i--)
	            {
	            	connection.selectMessage(i);
	                try{ connection.retrieveHeaders(); }catch(MailException me){Log.warn(me);}
	                current = DateValue.parse(connection.getMessageDate());
	
	                if(current.compareWith(after) > 0)
	                {
	                	if(includeMessage)
		   	        	{
		   					try{ connection.retrieve(); }catch(MailException me){Log.warn(me);}
		   					addMessageParts(context.currentRow(), i, connection.getMessageHeaders(), connection.getMessageText(), "");
		   			        addHeaders(context.currentRow(), i);
		   	        	}
		   	        	else
		   	        	{
		   	        		try{ connection.retrieveHeaders(); }catch(MailException me){Log.warn(me);}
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
		
		/**
		 * A startid that will not parse as a number is looked up as a UID only in uidmode. Without
		 * uidmode it stays 0, meaning the top of the mailbox. Any failure is wrapped in a
		 * FetchException, and the client is always released.
		 */
		public void fetchMessages() throws ProcessingException
    	{
			int startid = 0;

			try
			{
				connect();
				
		        try
		        {
		            startid = ValueParser.parseIntValue( context.get("startid"));
		        }
		        catch(Exception ex)
		            {
		                if(StringUtil.toBoolean(context.get("uidmode"), false))
		                {
		                    startid = findUid(StringUtil.valueOrDefault(context.get("startid"), "0"));
		                }
		            }

		        int count = StringUtil.parseInt(context.get("maxitems"), 0);
	
		        int offset = 0;
	
		        // A startid smaller than maxitems caps the count. For example, startid 5 with
		        // maxitems 10 gives count 5, so the range never goes below message 1. The count is
		        // then capped by the mailbox size.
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
	
		        // With no paging, the range runs from startid (the top of the mailbox when 0) down by
		        // count. For example count 10 and startid 0 in a mailbox of 25 read messages 25 down
		        // to 16, and pageIndex -1 suppresses nextpageindex.
		        if(StringUtil.isNullOrEmpty( context.get("itemsperpage") ) || StringUtil.toInt(context.get("itemsperpage")) <= 0)
		        {
		            if(startid == 0)
		                startid = connection.getMessageCount();
		            pageIndex = -1;
		            offset = count;
		        }
		        else
		        {
		            if(!StringUtil.isNullOrEmpty( context.get("startpageindex") ))
		            {
		                // Page n skips n times itemsperpage messages from the top (the mailbox's
		                // message count when no startid is given). For example startid 50, page 2
		                // and 10 per page give offset 20, so startid becomes 30.
		                offset = StringUtil.toInt(context.get("startpageindex")) * StringUtil.toInt(context.get("itemsperpage"));
		                if(startid == 0)
		                    startid = connection.getMessageCount();
		                startid -= offset;
		                pageIndex = StringUtil.toInt(context.get("startpageindex")) + 1;           
		            }
		            else
		            {
		                if(startid == 0)
		                    startid = connection.getMessageCount();
		                pageIndex = 1;
		            }
		            // On the last page, offset becomes the remainder and no next page is reported.
		            // For example, count 25, 10 per page and startpageindex 2 give offset 20, and
		            // startid becomes 5. Since 30 ≥ 25, offset becomes 5 and messages 5 down to 1
		            // are read. Otherwise offset becomes one page and pageIndex points to the page
		            // after.
		            if(offset + StringUtil.toInt(context.get("itemsperpage")) >= count)
		            {
		                offset = count - offset;
		                pageIndex = -1;
		            }
		            else
		            {
		                offset = StringUtil.toInt(context.get("itemsperpage"));
		            }
	           
		        }
		        
		        // Reads from startid down to, but not including, startid minus offset.
		        fetchMessageRange(startid, (startid - offset));
			}	
			catch(Exception ex) {throw new FetchException(ex);}
			finally
			{
				disconnect();
			}
    }
		
		/**
		 * The client must already be connected. listMessageUids calls onMessageUid for each listed
		 * message, and the first matching index is returned. A FetchException is thrown when
		 * nothing matches.
		 */
		public int findUid(String uid) throws FetchException
		{    
			awaitingUid = true;
				this.uid = uid;
	
				connection.listMessageUids();

	        if(foundIndex == 0)
	            throw new FetchException("MessageUID (" + uid + ") not found.");
			
			return foundIndex;
		}
		
		/**
		 * Each message number becomes one committed row. With IncludeMessage set, a failed
		 * retrieve is logged at mode 2 and ends the whole range; rows already committed stay. A
		 * failed header retrieve only logs a warning.
		 */
		public void fetchMessageRange(int startid, int endid) throws ProcessingException
		{
			includeMessage = StringUtil.toBoolean(context.get("IncludeMessage"), false);
            downloadAttachments = StringUtil.toBoolean(context.get("DownloadAttachments"), false);
			
			for(int i = startid; i > endid; i--)
			{
				connection.selectMessage(i);
				
				if(includeMessage)
	        	{
	        		try{ connection.retrieve(); }catch(Exception me){ 
	        			Log.error(me);
	        			logMessage(2, StringUtil.getMessage(me));
	        			return;
	        			}
	        		
					addMessageParts(context.currentRow(), i, connection.getMessageHeaders(), connection.getMessageText(), "");
			        addHeaders(context.currentRow(), i);
	        	}
	        	else
	        	{
	        		try{ connection.retrieveHeaders(); }catch(MailException me){Log.warn(me);}
					 addHeaders(context.currentRow(), i);
	        	}
				
				addNextPageIndex(context.currentRow());
				context.commitRow();

				
			}
		}
		
		/**
		 * Reads from the currently selected message. Id is the server's UID in uidmode and the
		 * message number otherwise. Headers is added only when includeMessage is set.
		 */
		public void addHeaders(MailRecord row, int id) throws ProcessingException
		{
			if(StringUtil.toBoolean(context.get("uidmode"), false))
			{
				row.put("Id", connection.getMessageUid());
			}
			else
			{
				row.put("Id", StringUtil.formatInt(id));
			}
			
			row.put("Size", StringUtil.formatInt(connection.getMessageSize()));
			row.put("Subject", connection.getMessageSubject() );
	        row.put("Date", connection.getMessageDate() );
	        row.put("From", connection.getMessageFrom() );
	        row.put("To", connection.getMessageTo() );
	        row.put("CC", connection.getMessageCc() );
	        
	        if(includeMessage)
	        	row.put("Headers", connection.getMessageHeaders());
		}
		
		
		/**
		 * Decodes the message with MimeParser and calls itself for each multipart part with a
		 * longer prefix, so leaf part ids read like "2.1". For each leaf it may set the body, save
		 * or encode an attachment, and record the part's type, filename, id and size. partPrefix
		 * is empty only for the outermost call.
		 */
		public void addMessageParts(MailRecord row, int id, String headers, String body, String partPrefix) throws ProcessingException
	    {
	        MimeParser msg = new MimeParser();
	        boolean foundBody= false;

	        msg.setMessageHeaders(headers);
	        msg.setMessageText(body);
	        
	        String attachmentFolder = StringUtil.valueOrDefault( context.get("AttachmentFolder"), "");
	        String emlFolder = StringUtil.valueOrDefault( context.get("EMLFolder"), "");
	        String emlName = "";
	        
	        if(attachmentFolder.contains("\\"))
	        	attachmentFolder = attachmentFolder.replaceAll("\\\\", "/");
	        
	        if(!StringUtil.isNullOrEmpty(attachmentFolder) && !attachmentFolder.endsWith("/"))
	        	attachmentFolder += "/";
	        
	        if(emlFolder.contains("\\"))
	        	emlFolder = emlFolder.replaceAll("\\\\", "/");
	        
	        if(!StringUtil.isNullOrEmpty(emlFolder) && !emlFolder.endsWith("/"))
	        	emlFolder += "/";
	        
	        // When the mailbox holds more than one message, files go into a subfolder named by id.
	        // For example, id 7 writes emlFolder/7/7.eml and attachments under
	        // attachmentFolder/7/.
	        if(connection.getMessageCount() > 1)
	        	emlName += id + "/";
	        
	        boolean overwrite = StringUtil.toBoolean(context.get("Overwrite"), false);
	        
	        // The .eml file is headers then body, written only when attachments are downloaded and
	        // an EML folder is set, and only for the whole message, not again for a nested multipart.
	        // An existing file is kept unless Overwrite is set.
	        if(downloadAttachments && !StringUtil.isNullOrEmpty(emlFolder) && partPrefix.isEmpty() && (overwrite || !StringUtil.fileExists(emlFolder + emlName + id + ".eml")))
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
	        	// Decode error 282 gives a row with empty part fields and the raw body. Any other
	        	// decode failure is thrown with error 327685.
	        	if(me.getCode() == 282)
	        	{
	        		row.put("part:contenttype#", "");
		            row.put("part:filename#", "");
		            row.put("part:id#", "");
		            row.put("part:size#", "");
		            row.put("body", body);
	        		return;
	        	}
	        	else
	        		throw ErrorMessages.newError( 327685, "Could not decode MimeMessage for index id: {0} {1}", id, StringUtil.getMessage( me ));
	        } catch (Exception e) {
	        	throw ErrorMessages.newError( 327685, "Could not decode MimeMessage for index id: {0} {1}", id, StringUtil.getMessage( e ));
			}
	
	        for(int i = 0; i < msg.getPartCount() ; i++)
	        {
	            if(msg.getPartContentType(i).toLowerCase().startsWith("multipart"))
	            {
	                addMessageParts(row, id, msg.getPartHeaders(i), StringUtil.dataToString(msg.getPartData(i)), partPrefix + (i + 1) + ".");
	            }
	            else
	            {
	                String contentType = msg.getPartContentType(i);
	
	                // The body is the first part with no filename whose type is text/plain or
	                // text/html, and only while the row has no body yet, including one set by a
	                // nested call.
	                if(row.count("body") == 0 && msg.getPartFilename(i).equals("") 
	                		&& (contentType.equalsIgnoreCase("text/plain") || contentType.equalsIgnoreCase("text/html"))
	                		 && !foundBody)
	                {
	                	foundBody = true;
	                	
	                	String headerLower = msg.getPartHeaders(i).toLowerCase();
	                    String charsetTag = "charset=";
	                    int beginIndex = -1;
	                    beginIndex = headerLower.indexOf(charsetTag);
	                    
	                	if(beginIndex == -1)
	                	{
	                    	row.put("body", StringUtil.dataToString(msg.getPartData(i)));
	                	}
	                    else
	                    {
	                        // Takes the charset up to the next ";" or line end, then strips quotes and
	                        // spaces. For example a header with charset="utf-8"; format=flowed gives
	                        // utf-8.
	                        String temp = headerLower.substring(beginIndex + charsetTag.length());
	                        int endIndex = temp.replace('\r', ';').replace('\n', ';').indexOf(';');
	                        
	                        if(endIndex != -1)
	                            temp = temp.substring(0,endIndex);

	                        temp = temp.replaceAll("\"", "");
	                        temp = temp.trim();
	                        row.put("body", StringUtil.decodeText(msg.getPartData(i), temp));
	                    }
	                	
	                }
	                else if(downloadAttachments && !StringUtil.isNullOrEmpty(msg.getPartFilename(i)))
	                {
	                	String fileName = msg.getPartFilename(i);
	                	if(!StringUtil.isNullOrEmpty(attachmentFolder))
			        	{
			        		// Any directory portion of the sender's filename is dropped. Unless
			        		// Overwrite is set, uniqueFilePath picks a free name, which is then
			        		// reported as attachment#. AttachmentData# records only the folder.
			        		String partName = attachmentFileName(msg.getPartFilename(i));
			        		StringUtil.createDirectory(attachmentFolder + emlName);
			        		String fullPath = attachmentFolder + emlName + partName;
			        		fileName = partName;
			        		
			        		if(!overwrite)
			        		{
			        			try
			        			{
			        				fullPath = StringUtil.uniqueFilePath(partName, attachmentFolder + emlName);
			        				fileName = StringUtil.fileName(fullPath);    				
			        			}
			        			catch(IOException ie)
			        			{
			        				throw new ProcessingException("IOException", StringUtil.getMessage(ie));
			        			}
			        		} 
			        			
			        		StringUtil.writeDataFile(context, msg.getPartData(i), fullPath);
			        		row.put("AttachmentData#", "Saved to: " + attachmentFolder);
			        	}
			        	else if(StringUtil.isNullOrEmpty(attachmentFolder)){
			        		// With no attachment folder, the part's data is stored encoded in the
			        		// row instead of on disk.
			        		row.put("AttachmentData#", StringUtil.encode(msg.getPartData(i)));
			        	}
			        	
			        	row.put("attachment#", fileName);
	                }
	                
	                // When a part is selected, every other leaf is skipped through continue, so it
	                // gets no part entries. partId is compared with the full prefixed id, such as
	                // "2.1". The matching part goes to localFile if one is set, is encoded for
	                // popgetpart, or is stored as text.
	                if(!StringUtil.isNullOrEmpty(partId))
	                {
	                    if(partId.equals(partPrefix + (i+1)))
	                    {
	                    	if(!StringUtil.isNullOrEmpty(localFile))
	                    	{
	                    		StringUtil.writeDataFile(context, msg.getPartData(i), localFile);
	                    		row.put("content", localFile);
	                    	}
	                    	else if(!StringUtil.isNullOrEmpty(context.get("operation")) && context.get("operation").toLowerCase().equals("popgetpart"))
	                            row.put("content", StringUtil.dataToString(StringUtil.encodeContent(msg.getPartData(i))));
	                    	else
	                    		row.put("content", StringUtil.dataToString(msg.getPartData(i)));
	                    }
	                    else
	                        continue;
	                }
	                else if(!StringUtil.isNullOrEmpty(partFileName))
	                {
	                    if(partFileName.equals(StringUtil.valueOrDefault(msg.getPartFilename(i), "")))
	                    {
	                    	if(!StringUtil.isNullOrEmpty(localFile))
	                    	{
	                    		StringUtil.writeDataFile(context, msg.getPartData(i), localFile);
	                    		row.put("content", localFile);
	                    	}
	                    	else if(!StringUtil.isNullOrEmpty(context.get("operation")) && context.get("operation").toLowerCase().equals("popgetpart"))
	                            row.put("content", StringUtil.dataToString(StringUtil.encodeContent(msg.getPartData(i))));
	                    	else
	                    		row.put("content", StringUtil.dataToString(msg.getPartData(i)));
	                    }
	                    else
	                        continue;
	                }
	                
	                // For popgetpart, the message headers are added first, and then Size is
	                // overwritten with the part's size.
	                if(!StringUtil.isNullOrEmpty(context.get("operation")) && context.get("operation").toLowerCase().equals("popgetpart"))
					{
						addHeaders(row, id);
						row.put("ContentType", StringUtil.valueOrDefault(msg.getPartContentType(i), ""));
						row.put("FileName", StringUtil.valueOrDefault(msg.getPartFilename(i), ""));
						row.put("Size", StringUtil.formatInt(msg.getPartSize(i)));
					}
	                
	                row.put("part:contenttype#", StringUtil.valueOrDefault(msg.getPartContentType(i), ""));
		            row.put("part:filename#", StringUtil.valueOrDefault(msg.getPartFilename(i), ""));
		            row.put("part:id#", partPrefix + (i+1));
		            row.put("part:size#", StringUtil.formatInt(msg.getPartSize(i)));
	            }
	        }
	        
	        // If no text part qualified, here or in a nested multipart, the raw undecoded body of the
	        // whole message is used.
	        if(row.count("body") == 0 && partPrefix.isEmpty())
	        	row.put("body", body);
	    }
		
		/**
		 * Keeps the text after the last slash or backslash. For example, "dir\\sub/a.pdf" gives
		 * "a.pdf", and a name with no separator comes back unchanged because lastIndexOf returns
		 * -1.
		 */
		private static String attachmentFileName(String name)
		{
			String normalized = name.replace('\\', '/');
			return normalized.substring(normalized.lastIndexOf('/') + 1);
		}
		
		/**
		 * Connects before checking its inputs, and the finally block releases the client on every
		 * path. partid takes precedence over partfilename. downloadAttachments is forced off, so
		 * no EML or attachment files are written besides localFile. If the part is not found, an
		 * error is thrown and no row is committed.
		 */
		public void fetchPart() throws ProcessingException
		{
	        connect();
	        try {
	        if(StringUtil.isNullOrEmpty( context.get("id") )) {
	            throw ErrorMessages.newError( 393219, ErrorCategory.SQL, "Id must be specified." );
	        }

	        if(StringUtil.isNullOrEmpty( context.get("partid") ) && StringUtil.isNullOrEmpty( context.get("partfilename") )) {
	            throw ErrorMessages.newError( 393219, ErrorCategory.SQL, "PartId or PartFileName must be specified." );
	        }

	        if(!StringUtil.isNullOrEmpty( context.get("partid") ))
	            partId = context.get("partid");
	        else if(!StringUtil.isNullOrEmpty( context.get("partfilename") ))
	            partFileName = context.get("partfilename");
	        
	        if(!StringUtil.isNullOrEmpty( context.get("localfile") ))
	        	localFile = context.get("localfile");
	        
	        downloadAttachments = false;
	        
	        int id = StringUtil.toInt( context.get("id") );

			connection.selectMessage(id);
			
			try{ connection.retrieve(); }catch(MailException me){Log.warn(me);}
			addMessageParts(context.currentRow(), id, connection.getMessageHeaders(), connection.getMessageText(), "");

			if(context.currentRow().get("content") == null)
			{
				throw ErrorMessages.newError( 0, "The requested attachment part or file could not be found.");
			}

	        context.commitRow();
	        } finally {
	        	disconnect();
	        }
		}
		
		/**
		 * Called for each row by fetchMessageRange. Nothing is written when pageIndex is 0 or -1.
		 */
		public void addNextPageIndex(MailRecord row) throws ProcessingException
		{
			if(pageIndex > 0)
	        {
	            row.put("nextpageindex", StringUtil.formatInt(pageIndex));
	        }
		}
	
	/**
	 * Deletes the message whose number is in the context's Id. Any failure is logged and rethrown
	 * with error 393220, and the field is released in the finally block.
	 */
	public void deleteMessage() throws ProcessingException
	{
		try{
			connect();
			connection.selectMessage(StringUtil.toInt(context.get("Id")));
			connection.deleteMessage();
			// QUIT ends the session, pooled or not, so the server carries out the delete now.
			connection.disconnect();
		}
		catch(Exception ex){
			Log.error(ex);
			throw ErrorMessages.newError( 393220, ErrorCategory.SQL, "Error deleting POP message. {0}", StringUtil.getMessage(ex) );
		} finally{			
			disconnect();
		}
	}

	/**
	 * Only the first match is recorded, because awaitingUid is cleared as soon as it is found.
	 */
	@Override
	public void onMessageUid(int index, String uid, int size)
	{
		if(awaitingUid && this.uid.equals(uid))
		{
			foundIndex = index;
			awaitingUid = false;
		}
	}

	/**
	 * No-op listener callback: part data and status events are ignored.
	 */
	@Override
	public void onPartData(int bytesTotal, long lastModified, int percentDone,
			byte[] buff, boolean hasMore)
	{}

	@Override
	public void onStatus(String desc, String status)
	{}
	
	/**
	 * Mode 0 lines containing PASS are replaced with a masked line. Mode 2 goes to level 2 in the
	 * general category. Every other mode goes to level 3 with a category from toLogCategory.
	 * Exceptions are ignored, so logging never interrupts the mail session.
	 */
	@Override
	public void logMessage(int mode, String message)
	{
		try{
			
			if(context == null || logger == null)
				return;
			if (mode == 0)
			{
				if(message.contains("PASS"))
					message = "PASS *****";
			}
			else if(mode == 2)
			{
				logger.log(2, LogCategory.GENERAL, message);
				return;
			}

			logger.log(3, toLogCategory(mode), message);
		} catch(Exception ex){}
	}
	
	/**
	 * Mode 0 maps to the client category, and any other mode to the server category.
	 */
	private LogCategory toLogCategory(int mode)
	{
		if(mode == 0)
			return LogCategory.CLIENT;
		return LogCategory.SERVER;
	}

}
