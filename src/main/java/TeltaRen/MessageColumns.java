/*
 * Answers a column-metadata request for a message table. execute reads the table name and
 * connection from config, confirms that a matching table exists, then emits one metadata row for
 * each of 46 columns in the order of the addColumn calls. Each column is described by a ColumnDef,
 * and addColumn copies it into config's current row and commits it. The catalog and schema names
 * fetched in execute are kept in fields so addColumn can stamp them on every row, which means
 * addColumn relies on execute having set them first.
 */
package TeltaRen;

public class MessageColumns extends BaseMailOperation implements MailOperation {
	@Override
	public String getName() {
		return "";
	}
	
	/**
	 * Overwritten by execute from the connection and copied into BaseCatalogName and
	 * BaseSchemaName of each row; null until execute runs.
	 */
	public String catalogName;
	public String schemaName;
	
	/**
	 * Writes one column's metadata into config's current row and then commits it; booleans become
	 * "true" or "false" through string concatenation, while String fields such as columnSize,
	 * values and baseName are passed through even when null.
	 */
	private void addColumn(ColumnDef c) throws ProcessingException {
	     
		config.currentRow().put("TableName", c.tableName);
	     config.currentRow().put("ColumnName", c.columnName);
	     config.currentRow().put("DataTypeName", c.dataTypeName);
	     config.currentRow().put("IsReadOnly", c.readOnly+"");
	     config.currentRow().put("IsKey", c.isKey+"");
	     config.currentRow().put("ColumnSize", c.columnSize);
	     config.currentRow().put("Description", c.description);
	     config.currentRow().put("Values", c.values);
	     config.currentRow().put(BaseMailOperation.BASE_NAME_COLUMN, c.baseName);
	     config.currentRow().put(BaseMailOperation.PSEUDO_FLAG_COLUMN, c.pseudoFlag+"");
	     config.currentRow().put("IsPseudoColumn", c.pseudoColumn+"");
	     config.currentRow().put("BaseSchemaName", schemaName);
	     config.currentRow().put("BaseCatalogName", catalogName);
	     // Every row is marked standard whatever the ColumnDef says, the pseudo columns included.
	     config.currentRow().put("IsStandardColumn", "true");
	     config.currentRow().put("IsUpdateable", c.updateable+"");
	     config.currentRow().put("IsInsertable", c.insertable+"");
	     config.currentRow().put("IsRequired", c.required+"");
	     // Each addColumn call ends with this commit, so one ColumnDef yields one committed row.
	     config.commitRow();
	 }

	@Override
	public void execute(MailRecord op) throws ProcessingException {
    	 // Must stay first: every config read below, and every addColumn call, happens after it.
    	 initialize(op);
         
         String tableName = config.get("tablename");
         // If config holds no connection object, the getCatalog call below throws
         // NullPointerException; an object of another type fails the cast.
         connection = (ConnectionContext)config.getObject("connection");
         catalogName = connection.getCatalog();
         schemaName = connection.getSchema();
         
    	// When listTables returns no names, the request fails with a METADATA error whose {0} is
    	// the table name; this happens before any row is written, so a missing table never yields
    	// partial output.
    	if(connection.listTables(catalogName, schemaName, tableName, false).getNames().length == 0) throw ErrorMessages.newError(0, ErrorCategory.METADATA, "A table could not be found that matches {0}." , new Object[] { tableName });

     	// Id is the only key column and is read-only; the eleven-argument constructor leaves its
     	// updateable, insertable and required flags false.
     	this.addColumn(new ColumnDef("Id", tableName, "string", true, true, null, "The primary key of the table.", null, null, false, false));
     	// Mailbox uses the fourteen-argument form to mark it updateable but not insertable or
     	// required; the other columns built this way are Subject, To, CC, BCC, MessageBody,
     	// Attachments, AttachmentData, Flags and Labels.
     	this.addColumn(new ColumnDef("Mailbox", tableName, "string", false, false, null, "The current mailbox that the item is listed in. Updating this value will move the message to a new mailbox.", null, null, false, false, true, false, false));
     	// Subject, To and MessageBody are the only columns flagged both insertable and required;
     	// CC, BCC, Attachments and AttachmentData are insertable but optional.
     	this.addColumn(new ColumnDef("Subject", tableName, "string", false, false, null, "The subject of the current message.", null, "basic", false, false, false, true, true));
     	this.addColumn(new ColumnDef("FullFrom", tableName, "string", true, false, null, "The sender name and email address of the current message.", null, null, false, false));	
     	// From, To, CC and BCC are the only columns whose pseudoflag argument is true while
     	// pseudocolumn stays false, so their rows carry "true" under PSEUDO_FLAG_COLUMN but
     	// "false" under IsPseudoColumn.
     	this.addColumn(new ColumnDef("From", tableName, "string", true, false, null, "The sender email address of the current message.", null, "basic", true, false));	
         this.addColumn(new ColumnDef("FullTo", tableName, "string", true, false, null, "A semicolon-separated list of the names and email addresses of the recipients.", null, null, false, false));
         this.addColumn(new ColumnDef("To", tableName, "string", false, false, null, "A semicolon-separated list of the email addresses of the recipients.", null, "basic", true, false, false, true, true));
         this.addColumn(new ColumnDef("FullCC", tableName, "string", true, false, null, "A semicolon-separated list of the names and email addresses of the CCed recipients.", null, null, false, false));
         this.addColumn(new ColumnDef("CC", tableName, "string", false, false, null, "A semicolon-separated list of the email addresses of the CCed recipients.", null, "basic", true, false, false, true, false));
         this.addColumn(new ColumnDef("FullBCC", tableName, "string", true, false, null, "A semicolon-separated list of the names and email addresses of the BCCed recipients. This field is only applicable for sent mail.", null, null, false, false));
         this.addColumn(new ColumnDef("BCC", tableName, "string", false, false, null, "A semicolon-separated list of the  email addresses of the BCCed recipients. This field is only applicable for sent mail.", null, "basic", true, false, false, true, false));
         // The ninth argument, stored as baseName and written under BASE_NAME_COLUMN, is "imap",
         // "basic" or null depending on the column.
         this.addColumn(new ColumnDef("Date", tableName, "datetime", true, false, null, "The date and time the current message was sent.", null, "imap", false, false));
         // Sizes are passed as strings: only MessageBody and MessageDisplayText ("65536") and
         // AttachmentData ("10000") set one, and every other column passes null into ColumnSize.
         this.addColumn(new ColumnDef("MessageBody", tableName, "string", false, false, "65536", "The message body. This field can only be set if you specify a single Id in SELECT or IncludeMessage is true.", null, "basic", false, false, false, true, true));
         this.addColumn(new ColumnDef("MessageDisplayText", tableName, "string", false, false, "65536", "Text representation of an email's content. It displays either the HTML content or plain text depending on the value provided by IsHTML connection property or pseudo-column. This field can only be set if you specify a single Id in SELECT or IncludeMessage is true.", null, "basic", false, false));
         this.addColumn(new ColumnDef("Attachments", tableName, "string", false, false, null, "A semicolon-separated list of the attachment file names (with the path specified if reading from a file) included in the message.", null, "imap", false, false, false, true, false));	
     	this.addColumn(new ColumnDef("AttachmentData", tableName, "string", false, false, "10000", "A semicolon-separated list of the base-64-encoded attachment data included in the message. The file name in the Attachments field must also be specified to use this field.", null, null, false, false, false, true, false));	
     	this.addColumn(new ColumnDef("Size", tableName, "int", true, false, null, "The size in bytes of the current message.", null, "imap", false, false));
     	// Flags is the only column with a values list; this comma-separated list of flag names
     	// becomes the row's Values field, while all other columns pass null.
     	this.addColumn(new ColumnDef("Flags", tableName, "string", false, false, null, "The flags set on the current message.", "ANSWERED,DELETED,DRAFT,FLAGGED,NEW,OLD,RECENT,SEEN,UNANSWERED,UNDELETED,UNDRAFT,UNFLAGGED,UNSEEN", "imap", false, false, true, false, false));
     	this.addColumn(new ColumnDef("Labels", tableName, "string", false, false, null, "The labels of the message, separated by spaces. Gmail treats labels as mailboxes.", null, "imap", false, false, true, false, false));
     	this.addColumn(new ColumnDef("ThreadId", tableName, "string", true, false, null, "The Gmail thread Id associated with the current message. Several messages may have the same thread Id.", null, "imap", false, false));
     	this.addColumn(new ColumnDef("MsgId", tableName, "string", true, false, null, "The message Id associated with the current message. For Gmail, this is a globally unique Id assigned by Google separate from the IMAP Id/UID.", null, "imap", false, false));
     	this.addColumn(new ColumnDef("PartIds", tableName, "string", true, false, null, "The Id of the message part.", null, null, false, false));
     	this.addColumn(new ColumnDef("PartFilenames", tableName, "string", true, false, null, "The file name of the message part.", null, null, false, false));
     	this.addColumn(new ColumnDef("PartContentTypes", tableName, "string", true, false, null, "The content type of the message part.", null, null, false, false));
     	this.addColumn(new ColumnDef("PartSizes", tableName, "string", true, false, null, "The size of the message part.", null, null, false, false));	
     	this.addColumn(new ColumnDef("Headers", tableName, "string", true, false, null, "The message headers for the specified mail message. This field is only available if you specify a single Id in SELECT.", null, null, false, false));		
     	this.addColumn(new ColumnDef("AttachmentHeaders", tableName, "string", true, false, null, "The message headers for the specified mail message. This field is only available if you specify a single Id in SELECT.", null, null, false, false));
     	this.addColumn(new ColumnDef("ContentIds", tableName, "string", true, false, null, "The content id headers for the specified mail message. This field is only available if you specify a single Id in SELECT.", null, null, false, false));	
     	// From here to the end every column is a pseudo column: not read-only, pseudocolumn true,
     	// pseudoflag false, empty description, and, through the eleven-argument constructor, never
     	// key, updateable, insertable or required.
     	this.addColumn(new ColumnDef("SearchCriteria", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("ItemsPerPage", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("IsHTML", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("Importance", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("Priority", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("Sensitivity", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("DeliveryNotification", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("ReadReceipt", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("ShowLabels", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("ShowThreadId", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("ShowMsgId", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("UIDMode", tableName, "string", false, false, null, "", null, "imap", false, true));		
     	this.addColumn(new ColumnDef("HasAttachments", tableName, "string", false, false, null, "", null, "imap", false, true));
     	// DownloadAttachments, AttachmentFolder and IncludeMessage are the pseudo columns with
     	// baseName "basic"; the others use "imap".
     	this.addColumn(new ColumnDef("DownloadAttachments", tableName, "string", false, false, null, "", null, "basic", false, true));	
	    this.addColumn(new ColumnDef("AttachmentFolder", tableName, "string", false, false, null, "", null, "basic", false, true));	
	    this.addColumn(new ColumnDef("EMLFolder", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("Overwrite", tableName, "string", false, false, null, "", null, "imap", false, true));
     	this.addColumn(new ColumnDef("IncludeMessage", tableName, "string", false, false, null, "", null, "basic", false, true));
	}
	
	/**
	 * Holder for one column's metadata, filled by its constructors and read field by field in
	 * addColumn.
	 */
	class ColumnDef {
		public String columnName = "";
		public String tableName = "";
		public String dataTypeName = "";
		public boolean readOnly = true;
		public boolean isKey = false;
		public String columnSize = "";
		public String description = "";
		public String values = "";
		public String baseName = "";
		public boolean pseudoFlag = false;
		public boolean pseudoColumn = false;
		/**
		 * With no initializer these three default to false, and the eleven-argument constructor
		 * leaves them that way.
		 */
		public boolean updateable;
		public boolean insertable;
		public boolean required;
		
		/**
		 * Eleven-argument form for columns without edit rules; defaultparams is stored as
		 * baseName, and pseudoflag is a boxed Boolean, so passing null would throw
		 * NullPointerException when it is unboxed into pseudoFlag.
		 */
		public ColumnDef(String adapterColumnName, String adapterTableName, String dataType, boolean readOnly, boolean isKey, String size, String description, String values, String defaultparams, Boolean pseudoflag, boolean pseudocolumn) {
			this.columnName = adapterColumnName;
			this.tableName = adapterTableName;
			this.dataTypeName = dataType;
			this.readOnly = readOnly;
			this.isKey = isKey;
			this.columnSize = size;
			this.description = description;
			this.values = values;
			this.baseName = defaultparams;
			this.pseudoFlag = pseudoflag;
			this.pseudoColumn = pseudocolumn;	
		}

		/**
		 * Same assignments as the eleven-argument form plus the updateable, insertable and
		 * required flags; because the shared assignments are repeated here, a new shared field has
		 * to be assigned in both constructors.
		 */
		public ColumnDef(String adapterColumnName, String adapterTableName, String dataType, boolean readOnly, boolean isKey, String size, String description, String values, String defaultparams, Boolean pseudoflag, boolean pseudocolumn, boolean updateable, boolean insertable, boolean required) {
			this.columnName = adapterColumnName;
			this.tableName = adapterTableName;
			this.dataTypeName = dataType;
			this.readOnly = readOnly;
			this.isKey = isKey;
			this.columnSize = size;
			this.description = description;
			this.values = values;
			this.baseName = defaultparams;
			this.pseudoFlag = pseudoflag;
			this.pseudoColumn = pseudocolumn;	
			this.updateable = updateable;	
			this.insertable = insertable;
			this.required = required;
		}
		
	}

}
