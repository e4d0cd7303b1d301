/*
 * Runs built-in and file-based scripts through RequestContext, with every op those scripts call
 * swapped for a Recorder subclass before all tests and restored to the real class names after.
 * Each Recorder logs "ClassName:Operation-or-action" into calls, keeps its input in inputs and
 * commits two rows. context() clears both lists, so each run sees only its own calls. Tests check
 * which op a script reaches, input defaults and streams, script metadata, required inputs, tag
 * validation, control tags in a schema file, and value formatters.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ScriptEngineTest {
  static final List<String> calls = new ArrayList<String>();
  static final List<MailRecord> inputs = new ArrayList<MailRecord>();

  /** Records its input and gives two rows. */
  public static class Recorder implements MailOperation {
    public String getName() { return null; }

    public void execute(MailRecord context) throws ProcessingException {
      // The Operation input is used when present, else action. An op given neither logs "null", as
      // in "Tables:null".
      calls.add(getClass().getSimpleName() + ":" + (context.get("Operation") != null ? context.get("Operation") : context.get("action")));
      inputs.add(context);
      for (int i = 1; i <= 2; i++) {
        // Each row gets Id 1 or 2 and an imap:Status. The schema-file test sees that Status as
        // plain "Status" after ignoreprefix removes the prefix.
        context.currentRow().put("Id", "" + i);
        context.currentRow().put("imap:Status", "ok");
        context.commitRow();
      }
    }
  }
  /**
   * The subclasses differ only by simple name, so calls shows which registered op a script
   * reached.
   */
  public static class Messages extends Recorder {}
  public static class Execute extends Recorder {}
  public static class ImapExecute extends Recorder {}
  public static class Tables extends Recorder {}
  public static class Columns extends Recorder {}
  public static class Cache extends Recorder {}

  @BeforeAll
  static void recordOps() {
    OperationRegistry.register("emailadoMailMessages", Messages.class.getName());
    OperationRegistry.register("emailadoExecuteOperation", Execute.class.getName());
    OperationRegistry.register("emailadoExecuteOperation:IMAP", ImapExecute.class.getName());
    OperationRegistry.register("emailadoSysTables", Tables.class.getName());
    OperationRegistry.register("emailadoSysTableColumns", Columns.class.getName());
    OperationRegistry.register("coreClearMetadataCache", Cache.class.getName());
  }

  @AfterAll
  static void realOps() {
    OperationRegistry.register("emailadoMailMessages", "TeltaRen.MailConnector");
    OperationRegistry.register("emailadoExecuteOperation", "TeltaRen.MailCommandHandler");
    OperationRegistry.register("emailadoExecuteOperation:IMAP", "TeltaRen.ImapCommandHandler");
    OperationRegistry.register("emailadoSysTables", "TeltaRen.MailboxTables");
    OperationRegistry.register("emailadoSysTableColumns", "TeltaRen.MessageColumns");
    OperationRegistry.register("coreClearMetadataCache", "TeltaRen.CacheTableClearer");
  }

  static RequestContext context(String protocol, String method, String location) {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("Protocol", protocol);
    if (location != null) properties.put("Location", location);
    calls.clear();
    inputs.clear();
    return new RequestContext(properties, "the connection", method);
  }

  @ParameterizedTest
  @CsvSource({
    "SYS_CONNECT.RSD, IMAP, SELECT, , ImapExecute:connect",
    "SYS_CONNECT.RSD, POP, SELECT, , Execute:connect",
    "SYS_DATA.RSD, IMAP, SELECT, Table=INBOX, Messages:Get",
    "SYS_DATA.RSD, IMAP, INSERT, Table=INBOX, Messages:Post",
    "SYS_DATA.RSD, IMAP, UPDATE, Table=INBOX, Messages:Merge",
    "SYS_DATA.RSD, POP, DELETE, Table=INBOX, Messages:Delete",
    "SYS_DISCONNECT.RSD, POP, SELECT, , Execute:popDisconnect",
    "sys_disconnect.rsd, imap, SELECT, , ImapExecute:imapDisconnect",
    "SYS_TABLES.RSD, IMAP, SELECT, , Tables:null",
    "SYS_TABLECOLUMNS.RSD, IMAP, SELECT, TableName=INBOX, Columns:null",
    "GETPARTIMAP.RSB, IMAP, , ID=1, ImapExecute:imapGetPart",
    "GETPARTPOP.RSB, POP, , ID=1, Execute:popGetPart",
    "MOVEEMAILS.RSB, IMAP, , Id=1, ImapExecute:imapMoveEmails",
    "SETFLAGS.RSB, IMAP, , Id=1, ImapExecute:imapSetFlags",
    "SETLABELS.RSB, IMAP, , Id=1;Labels=a, ImapExecute:imapSetLabels",
    "SENDMAILMESSAGE.RSB, IMAP, , To=a@localhost;Subject=s, Execute:sendMailMessage",
    "SYS_CLEARMETADATACACHE.RSB, IMAP, , , Cache:null",
  })
  void builtInScriptCallsItsOp(String script, String protocol, String statement, String input, String call) throws Exception {
    // A blank CSV field arrives as null, so SYS_DATA rows carry a statement while .RSB rows pass a
    // null statement to methodFor.
    RequestContext c = context(protocol, RequestContext.methodFor(statement), null);
    if (input != null) {
      // The input field holds name=value pairs joined by ';', e.g. "Id=1;Labels=a".
      for (String pair : input.split(";")) c.getInput().put(pair.split("=")[0], pair.split("=")[1]);
    }
    // Script names and protocols match regardless of case, as the lower-case sys_disconnect.rsd
    // row shows.
    List<MailRecord> rows = c.run(script);
    assertEquals(List.of(call), calls);
    assertEquals("the connection", inputs.get(0).getObject("connection"));
    assertEquals(2, rows.size());
    assertEquals("2", rows.get(1).get("Id"));
  }

  @Test
  void infoGivesDefaultsStreamsAndMetadata() throws Exception {
    RequestContext c = context("IMAP", null, null);
    c.getInput().put("To", "a@localhost");
    c.getInput().put("Subject", "s");
    c.getInput().putObject("AttachmentContent", new SerialBlob(new byte[] { 7 }));
    // SENDMAILMESSAGE fills action Post and IsHTML TRUE on its own. The Blob input reaches the op
    // as a stream under the lower-cased "stream:attachmentcontent", whose first byte is 7.
    c.run("SENDMAILMESSAGE.RSB");
    MailRecord input = inputs.get(0);
    assertEquals("Post", input.get("action"));
    assertEquals("TRUE", input.get("IsHTML"));
    assertEquals(7, ((InputStream)input.getObject("stream:attachmentcontent")).read());

    c = context("IMAP", null, null);
    c.getInput().put("Id", "1");
    // Given only Id, SETFLAGS defaults OperationType to REPLACE and Flags to Seen.
    c.run("SETFLAGS.RSB");
    assertEquals("REPLACE", inputs.get(0).get("OperationType"));
    assertEquals("Seen", inputs.get(0).get("Flags"));

    // loadTemplate reads a script's info without running it: its title, its column attributes by
    // index and its inputs by order.
    InfoElement info = c.loadTemplate("SYS_INDEXES.RSD").getInfo();
    assertEquals("Sys_Indexes", info.getTitle());
    assertEquals("boolean", info.getColumns().get(5).get("xs:type"));
    assertEquals("TableName", info.getInputs().get(0).get("name"));
    assertEquals("true", c.loadTemplate("SYS_ACTIVATELICENSE.RSB").getInfo().getAttribute("other:ishidden"));
  }

  @Test
  void extensionColumnsAreNone() throws Exception {
    // SYS_EXTENSIONCOLUMNS returns no rows.
    assertEquals(0, context("IMAP", "GET", null).run("SYS_EXTENSIONCOLUMNS.RSD").size());
  }

  @Test
  void missingRequiredInputIsRefused() {
    RequestContext c = context("IMAP", null, null);
    // To is missing, so the run throws and names To under exception.required_columns before any op
    // is called, which leaves calls empty.
    c.getInput().put("Subject", "s");
    ProcessingException e = assertThrows(ProcessingException.class, () -> c.run("SENDMAILMESSAGE.RSB"));
    assertEquals("To", e.getErrorInfo().getProperty("exception.required_columns"));
    assertTrue(calls.isEmpty());
    // Running SYS_DATA.RSD without its Table input is refused the same way.
    assertThrows(ProcessingException.class, () -> context("IMAP", "GET", null).run("SYS_DATA.RSD"));
  }

  @Test
  void licenceIsRefused() {
    RequestContext c = context("IMAP", null, null);
    // Every input is supplied, so the refusal comes from the licence scripts and not from a
    // required-input check.
    for (String name : new String[] { "ProductKey", "FileLocation", "Name", "Email" }) c.getInput().put(name, "x");
    for (String script : new String[] { "SYS_ACTIVATELICENSE.RSB", "SYS_INSTALLTRIALLICENSE.RSB" })
      assertTrue(assertThrows(ProcessingException.class, () -> c.run(script)).getMessage().contains("no licence was installed"));
  }

  @Test
  void schemaFileInLocationRunsCheckBreakFinallyAndIncludec(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("part.txt"), "included");
    // Without Stop, both op rows are pushed, and the finally block then pushes one more row
    // holding the last Id, 2, giving 3 rows. With Stop=yes, row 1 is pushed, the break ends the
    // loop and finally pushes rows=1, giving 2 rows. finally runs once either way.
    Files.writeString(dir.resolve("MyTable.rsd"),
        "<rsb:script>\n"
      + "<rsb:info title='MyTable'><attr name='Id' xs:type='string'/><input name='Stop'/></rsb:info>\n"
      + "<rsb:call op='emailadoMailMessages' out='row' ignoreprefix='imap'>\n"
      + "  <rsb:check attr='row.Id'><rsb:push item='row'/></rsb:check>\n"
      + "  <rsb:check value='[Stop | nulltoempty]'><rsb:break/></rsb:check>\n"
      + "  <rsb:finally><rsb:set item='done' attr='rows' value='[row.Id]'/><rsb:push item='done'/></rsb:finally>\n"
      + "</rsb:call>\n"
      + "<rsb:includec file='part.txt'/>\n"
      + "</rsb:script>");
    RequestContext c = context("IMAP", "GET", dir.toString());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    c.setOutputStream(out);
    // "MYTABLE.RSD" finds the file MyTable.rsd, so the lookup ignores case.
    List<MailRecord> rows = c.run("MYTABLE.RSD");
    assertEquals(3, rows.size());
    assertEquals("ok", rows.get(0).get("Status"));
    assertEquals("2", rows.get(2).get("rows"));
    assertEquals("included", out.toString());

    c = context("IMAP", "GET", dir.toString());
    c.getInput().put("Stop", "yes");
    rows = c.run("mytable.rsd");
    assertEquals(2, rows.size());
    assertEquals("1", rows.get(1).get("rows"));
  }

  @Test
  void badTagsAreRefused() {
    // Each fails at parse time: check with both attr and value, finally inside set, break with an
    // attribute, and an unknown tag.
    assertThrows(TagException.class, () -> ScriptTemplate.parse("<rsb:script><rsb:check attr='a' value='b'/></rsb:script>", ""));
    assertThrows(TagException.class, () -> ScriptTemplate.parse("<rsb:script><rsb:set attr='a'><rsb:finally/></rsb:set></rsb:script>", ""));
    assertThrows(TagException.class, () -> ScriptTemplate.parse("<rsb:script><rsb:break x='1'/></rsb:script>", ""));
    assertThrows(TagException.class, () -> ScriptTemplate.parse("<rsb:script><rsb:nosuchtag/></rsb:script>", ""));
  }

  @Test
  void formattersInScriptValues() throws Exception {
    RequestContext c = context("IMAP", "GET", null);
    c.getInput().put("n", "1.0");
    c.getInput().put("s", "aaaa");
    for (String v : new String[] { "3", "3", "5", "5", "1" }) c.getInput().put("v#", v);
    // "1.0" passes iif with 1, so the comparison is numeric. "aaaa" fails it, and quoting the
    // results changes nothing.
    assertEquals("yes", new AttributeValue("[n | iif(1, yes, no)]", null).evaluate(c));
    assertEquals("no", new AttributeValue("[s | iif(1, 'yes', 'no')]", null).evaluate(c));
    assertEquals("<>", new AttributeValue("<[missing | nulltoempty]>", null).evaluate(c));
    // occurrences counts "aa" in "aaaa" as 2, without overlaps.
    assertEquals("2", new AttributeValue("[s | occurrences(aa)]", null).evaluate(c));
    // The five puts to v# hold 3,3,5,5,1, where 3 and 5 tie, and the assertion pins mode(2) to 5.
    // On the single value in s, mode gives an empty string.
    assertEquals("5", new AttributeValue("[v# | mode(2)]", null).evaluate(c));
    assertEquals("", new AttributeValue("[s | mode]", null).evaluate(c));
    // Three sets add 7, 7 and 2 to tally.ones#, so mode returns 7, the most frequent.
    ScriptTemplate.parse("<rsb:script><rsb:set item='tally' attr='ones#' value='7'/><rsb:set item='tally' attr='ones#' value='7'/>"
        + "<rsb:set item='tally' attr='ones#' value='2'/></rsb:script>", "").process(c);
    assertEquals("7", new AttributeValue("[tally.ones# | mode]", null).evaluate(c));
    // occurrences with no argument throws ProcessingException.
    assertThrows(ProcessingException.class, () -> new AttributeValue("[s | occurrences]", null).evaluate(c));
  }
}
