/*
 * Runs one IMAP operation per request, chosen by the configured operation name and carried out by
 * an ImapConnector built from that request. Operations that change mailboxes or messages first
 * pass an access check through the connection, at a level that differs by operation. Connect and
 * disconnect write their status into the request's current row and commit it.
 */
package TeltaRen;

public class ImapCommandHandler
	extends BaseMailOperation
	implements MailOperation
{
	@Override
	public String getName() 
	{
		return null;
	}


	@Override
	public void execute(MailRecord request) throws ProcessingException
	{
		// Runs before the config and connection fields are read below.
		initialize(request);
		ImapConnector imapConnector = new ImapConnector(request);
		
		// Gmail mode is off unless isgmailspecial parses as true.
		if(StringUtil.toBoolean(request.get("isgmailspecial"),false))
		    imapConnector.setGmailMode(true);
		
		// An operation name matching none of the branches falls through and does nothing.
		String operation = config.get("operation");
		if (StringUtil.matches(operation, "imapGetPart"))
		{
		    imapConnector.getMessagePart();
		}
		else if (StringUtil.matches(operation, "connect"))
		{
			imapConnector.open();
			request.currentRow().put("Status", "Successfully connected.");  
			request.commitRow();
		}
		else if (StringUtil.matches(operation, "imapDisconnect"))
		{
			request.currentRow().put("Status", imapConnector.disconnect());
			request.commitRow();
		}
		else if (StringUtil.matches(operation, "imapSetFlags"))
		{
			// The access check comes before the connector call, so no flags change when it fails.
			checkPermission(4);
			
		    // Any value other than add, replace or remove changes nothing.
		    String operationType = request.get("operationtype").toLowerCase();
			
		    if (operationType.toLowerCase().equals("add"))
			{
			    imapConnector.addFlags();
			}
		    else if (operationType.toLowerCase().equals("replace"))
			{
			    imapConnector.setFlags();
			}
		    else if (operationType.toLowerCase().equals("remove"))
			{
			    imapConnector.removeFlags();
			}
		}
		else if (StringUtil.matches(operation, "imapSetLabels"))
		{
			checkPermission(4);

		    String operationType = request.get("operationtype").toLowerCase();
			
		    if (operationType.toLowerCase().equals("add"))
			{
			    imapConnector.addLabels();
			}
		    else if (operationType.toLowerCase().equals("replace"))
			{
			    imapConnector.setLabels();
			}
		    else if (operationType.toLowerCase().equals("remove"))
			{
			    imapConnector.deleteLabels();
			}
		}
		else if (StringUtil.matches(operation, "imapMoveEmails"))
		{
			checkPermission(4);
			imapConnector.moveMessages();
		}
		else if (StringUtil.matches(operation, "imapCreateMailbox"))
		{
			checkPermission(2);
		    imapConnector.createMailbox();
		}		
		else if (StringUtil.matches(operation, "imapGetMailboxInfo"))
		{
			imapConnector.getMailboxInfo();
		}
		else if (StringUtil.matches(operation, "imapListMailboxes"))
		{
			imapConnector.listMailboxes();
		}
		else if (StringUtil.matches(operation, "imapRenameMailbox"))
		{
			checkPermission(4);
		    imapConnector.renameMailbox();
		}
		else if (StringUtil.matches(operation, "imapDeleteMailbox"))
		{
			checkPermission(8);
		    imapConnector.deleteMailbox();
		}
		else if (StringUtil.matches(operation, "imapSearch"))
		{
			imapConnector.searchFolders();
		}
		else if (StringUtil.matches(operation, "imapPut"))
		{
			checkPermission(2);
			imapConnector.putMessage();
		}
		else if (StringUtil.matches(operation, "imapDelete"))
		{
			checkPermission(8);
			imapConnector.deleteMessage();
		}
		else if (StringUtil.matches(operation, "imapListMessages"))
		{
			// A startid is rejected in UID mode; with uidmode false it passes through to the
			// connector.
			if(ValueParser.parseBooleanValue(request.get("uidmode")))
			{
				if(!StringUtil.isNullOrEmpty(request.get("startid")))
				{
					throw ErrorMessages.newError(393220, ErrorCategory.SQL, "'startid' is only valid when 'uidmode' is FALSE.");
				}
			}
			// This branch builds its own connector, and isgmailspecial wins over isoutlookspecial
			// when both are true.
			ImapConnector emailConn_ = new ImapConnector(request);
			if(StringUtil.toBoolean(request.get("isgmailspecial"),false))
			{
				emailConn_.setGmailMode(true);
			}
			else if(StringUtil.toBoolean(request.get("isoutlookspecial"),false))
			{
				emailConn_.setIncludeMsgId(true);
			}
			// IsHtml defaults to true when absent or unparseable.
			emailConn_.listMessages(StringUtil.toBoolean(request.get("IsHtml"),true));
		}
	}
	
	/**
	 * Passes the configured operation name along with the level, so the check is tied to the
	 * running operation.
	 */
	public void checkPermission(int permission) throws ProcessingException
	{
		connection.checkAccess(permission, config.get("operation"));
	}

}
