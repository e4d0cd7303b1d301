package TeltaRen;

public class ImapCommandHandler
	extends CommandHandlerBase
	implements RequestHandler
{
	@Override
	public String getName() 
	{
		return null;
	}


	@Override
	public void execute(EmailRequest request) throws ProcessingException
	{
		initialize(request);
		ImapConnector imapConnector = new ImapConnector(request);
		
		if(StringUtil.toBoolean(request.getProperty("isgmailspecial"),false))
		    imapConnector.setGmailSpecial(true);
		
		String operation = settings.get("operation");
		if (StringUtil.equalsIgnoreCase(operation, "imapGetPart"))
		{
		    imapConnector.getPart();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "connect"))
		{
			imapConnector.connect();
			request.setValue("Status", "Successfully connected.");  
			request.writeRow();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapDisconnect"))
		{
			request.setValue("Status", imapConnector.disconnect());
			request.writeRow();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapSetFlags"))
		{
			checkPermission(4);
			
		    String operationType = request.getProperty("operationtype").toLowerCase();
			
		    if (operationType.toLowerCase().equals("add"))
			{
			    imapConnector.addFlags();
			}
		    else if (operationType.toLowerCase().equals("replace"))
			{
			    imapConnector.replaceFlags();
			}
		    else if (operationType.toLowerCase().equals("remove"))
			{
			    imapConnector.removeFlags();
			}
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapSetLabels"))
		{
			checkPermission(4);

		    String operationType = request.getProperty("operationtype").toLowerCase();
			
		    if (operationType.toLowerCase().equals("add"))
			{
			    imapConnector.addLabels();
			}
		    else if (operationType.toLowerCase().equals("replace"))
			{
			    imapConnector.replaceLabels();
			}
		    else if (operationType.toLowerCase().equals("remove"))
			{
			    imapConnector.removeLabels();
			}
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapMoveEmails"))
		{
			checkPermission(4);
			imapConnector.moveEmails();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapCreateMailbox"))
		{
			checkPermission(2);
		    imapConnector.createMailbox();
		}		
		else if (StringUtil.equalsIgnoreCase(operation, "imapGetMailboxInfo"))
		{
			imapConnector.getMailboxInfo();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapListMailboxes"))
		{
			imapConnector.listMailboxes();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapRenameMailbox"))
		{
		    imapConnector.renameMailbox();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapDeleteMailbox"))
		{
		    imapConnector.deleteMailbox();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapSearch"))
		{
			imapConnector.search();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapPut"))
		{
			imapConnector.put();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapDelete"))
		{
			imapConnector.delete();
		}
		else if (StringUtil.equalsIgnoreCase(operation, "imapListMessages"))
		{
			if(ValueParser.parseBoolean(request.getProperty("uidmode")))
			{
				if(!StringUtil.isNullOrEmpty(request.getProperty("startid")))
				{
					throw ErrorMessages.newError(393220, JdbcConstants.SQL, "'startid' is only valid when 'uidmode' is FALSE.");
				}
			}
			ImapConnector emailConn_ = new ImapConnector(request);
			if(StringUtil.toBoolean(request.getProperty("isgmailspecial"),false))
			{
				emailConn_.setGmailSpecial(true);
			}
			else if(StringUtil.toBoolean(request.getProperty("isoutlookspecial"),false))
			{
				emailConn_.setOutlookSpecial(true);
			}
			emailConn_.setHtml(StringUtil.toBoolean(request.getProperty("IsHtml"),true));
		}
	}
	
	public void checkPermission(int permission) throws ProcessingException
	{
		((ConnectionContext)context).checkAccess(permission, scope);
	}

}
