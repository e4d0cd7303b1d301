/*
 * Checks CsvResponseWriter. It writes a header from the record's keys and CRLF between rows,
 * quotes fields holding commas or quotes and doubles inner quotes. It puts a Content-Disposition
 * header into the context's _httpheaders map.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CsvResponseWriterTest {
  @Test
  void writesRowsAsCsvWithHeaderAndQuotes() throws Exception {
    RequestContext context = new RequestContext(null, null, "GET");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.output = out;
    CsvResponseWriter writer = new CsvResponseWriter();
    writer.begin(context);
    writer.respond(context, row("1", "Hello, World"));
    writer.respond(context, row("2", "Say \"hi\""));

    // No CRLF follows the last row. The comma field is wrapped in quotes, and each quote inside
    // Say "hi" is doubled.
    assertEquals("Id,Subject\r\n1,\"Hello, World\"\r\n2,\"Say \"\"hi\"\"\"", new String(out.toByteArray(), StandardCharsets.UTF_8));
    assertEquals("attachment; filename=datafeed.csv", context.getObject("_httpheaders").get("Content-Disposition"));

    context = new RequestContext(null, null, "GET");
    out = new ByteArrayOutputStream();
    context.output = out;
    // The parameter string holds name=value pairs on separate lines. filename renames the
    // attachment, and columnnames limits output to Subject, whose header comes out in lower case.
    context.request.parameterString = "filename=mail.csv\r\n\tcolumnnames=Subject";
    writer = new CsvResponseWriter();
    writer.begin(context);
    writer.respond(context, row("1", "Hello"));
    assertEquals("subject\r\nHello", new String(out.toByteArray(), StandardCharsets.UTF_8));
    assertEquals("attachment; filename=mail.csv", context.getObject("_httpheaders").get("Content-Disposition"));
  }

  private static MailRecord row(String id, String subject) {
    MailRecord row = new MailRecord();
    row.put("Id", id);
    row.put("Subject", subject);
    return row;
  }
}
