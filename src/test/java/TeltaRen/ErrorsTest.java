/*
 * Checks ErrorMessages and ValueParser. A built error has its {0} filled and keeps its code and a
 * category. The missing-columns error records the required column names in its error info. Boolean
 * and int parsing trim spaces and reject unknown words with a ProcessingException.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ErrorsTest {

  @Test
  void newErrorTranslatesAndFillsArguments() {
    ProcessingException e = ErrorMessages.newError(327683, "The '{0}' connection property is required to make a connection to the email Server.", "User");
    assertEquals("The 'User' connection property is required to make a connection to the email Server.", e.getMessage());
    assertEquals(327683, e.getCode());
    assertEquals(ErrorCategory.DATA_SOURCE, e.getCategory());
  }

  @Test
  void missingColumnsErrorNamesTheColumns() {
    ProcessingException e = ErrorMessages.newMissingColumnsError("You must specify a MessageBody.", "MessageBody");
    assertEquals(393218, e.getCode());
    assertEquals(ErrorCategory.SQL, e.getCategory());
    assertEquals("MessageBody", e.getErrorInfo().getProperty("exception.required_columns"));
  }

  @Test
  void valueParserReadsBooleansAndRefusesOtherText() throws Exception {
    // " Yes " with spaces and "0" both parse, so words and digits are both accepted after
    // trimming.
    assertTrue(ValueParser.parseBooleanValue(" Yes "));
    assertFalse(ValueParser.parseBooleanValue("0"));
    assertEquals(42, ValueParser.parseIntValue(" 42 "));
    ProcessingException e = assertThrows(ProcessingException.class, () -> ValueParser.parseBooleanValue("maybe"));
    assertEquals("Error parsing boolean value [maybe]", e.getMessage());
  }
}
