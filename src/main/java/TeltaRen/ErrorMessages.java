/*
 * Translates error messages and builds processing exceptions from them. The table maps each
 * English message to its display text, and for most entries that text is the same as the key.
 * translate uses the table only for the default locale and otherwise returns the message as given.
 * The static builders give INSTANCE to ErrorInfo.Builder as the message translator, so every error
 * they create passes through this table.
 */
package TeltaRen;

import java.util.Hashtable;

public class ErrorMessages implements MessageTranslator
{
	/**
	 * Shared translator that the error builders below pass to ErrorInfo.Builder.
	 */
	static public ErrorMessages INSTANCE = new ErrorMessages();

	private Hashtable<String, String> messages = null;

	protected ErrorMessages()
	{
		messages = new Hashtable<String, String>();

		messages.put("'startid' is only valid when 'uidmode' is FALSE.", "'startid' is only valid when 'uidmode' is FALSE.");
		messages.put("'sortcriteria' is only valid when 'uidmode' is TRUE.", "'sortcriteria' is only valid when 'uidmode' is TRUE.");
		messages.put("The operation {0} has not been mapped.", "The operation {0} has not been mapped.");
		messages.put("You must specify the protocol to be used, either IMAP or POP.", "You must specify the protocol to be used, either IMAP or POP.");
		messages.put("Invalid flag {0} included in the search criteria.", "Invalid flag {0} included in the search criteria.");
		messages.put("The operator {0} is not supported for the column {1}", "The operator {0} is not supported for the column {1}");
		messages.put("Only COUNT(*) and COUNT(Id) are supported. Filtering with WHERE clauses is not supported.", "Only COUNT(*) and COUNT(Id) are supported. Filtering with WHERE clauses is not supported.");
		messages.put("You must specify a new mailbox name.", "You must specify a new mailbox name.");
		messages.put("Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
		messages.put("To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.", "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.");
		messages.put("You must specify a MessageBody.", "You must specify a MessageBody.");
		messages.put("Attachments and AttachmentData must contain the same number of items when specifying attachment data.", "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
		messages.put("You cannot update multiple Labels, Flags, or Mailboxes at the same time.", "You cannot update multiple Labels, Flags, or Mailboxes at the same time.");
		messages.put("This feature is limited to use with Google only.", "This feature is limited to use with Google only.");
		messages.put("You must specify both the Mailbox and the Message Id of the message you want to move.", "You must specify both the Mailbox and the Message Id of the message you want to move.");
		messages.put("You cannot update this column.", "You cannot update this column.");
		messages.put("You must specify the Id of the mail item to delete.", "You must specify the Id of the mail item to delete.");
		messages.put("To send an email, you must specify the ToEmail and Subject.", "To send an email, you must specify the ToEmail and Subject.");
		messages.put("Gmail does not support ordering results.", "Gmail does not support ordering results.");
		// The display text differs from its key ("can not" rather than "cannot"), so lookups for
		// this message return changed wording.
		messages.put("You cannot ORDER BY the {0} column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.", "You can not ORDER BY the {0} column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.");
		messages.put("ORDER BY is not supported for the {0} table", "ORDER BY is not supported for the {0} table");
		
	}

	@Override
	public String translate(String locale, String msg)
	{
		// Locale must not be null. A default locale with a message not in the table, or one mapped
		// to an empty string, falls through and returns msg unchanged.
		if (locale.equals(Languages.DEFAULT))
		{
			// Hashtable does not accept null keys, so msg must not be null here.
			String translated = messages.get(msg);
			if (!StringUtil.isNullOrEmpty(translated))
				return translated;
		}
		return msg;
	}

	static public ProcessingException newError(int code, String msg, Object... args)
	{
		// Uses the DATA_SOURCE category when no category is given.
		return newError(code, ErrorCategory.DATA_SOURCE, msg, args);
	}

	static public ProcessingException newError(int code, ErrorCategory type, String msg, Object... args)
	{
		// A null category also falls back to DATA_SOURCE.
		return Errors.toException(buildError(code, (type != null) ? type : ErrorCategory.DATA_SOURCE, msg, args));
	}

	static public ProcessingException newMissingColumnsError(String message, String fields, Object... args)
	{
		// Uses a fixed code and the SQL category, and records the required column names under the
		// exception.required_columns property for callers to read.
		return Errors.toException(new ErrorInfo.Builder().setCode(393218).setCategory(ErrorCategory.SQL).setMessage(INSTANCE, message, args).addProperty("exception.required_columns", fields).build());
	}

	static public ErrorInfo buildError(int code, ErrorCategory type, String msg, Object... args)
	{
		return new ErrorInfo.Builder().setCode(code).setCategory(type).setMessage(INSTANCE, msg, args).build();
	}
}
