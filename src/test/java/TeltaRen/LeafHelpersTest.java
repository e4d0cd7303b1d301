/*
 * Checks AccountAddress parsing and comparison, and PlatformNetFileSupport's temp files and files
 * of a set length.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;

class LeafHelpersTest {

  @Test
  void accountAddressSplitsUserHostAndCatalog() {
    // Text after the first slash is the catalog, and identity keeps user and host. Equality and
    // hashing ignore case and catalog, as the match with "Sent", the plain String and the HashSet
    // lookup show.
    AccountAddress a = new AccountAddress("Bob@Mail.example/Inbox/Sub");
    assertEquals("Bob@Mail.example", a.identity);
    assertEquals("Bob@Mail.example/Inbox/Sub", a.qualifiedName);
    assertEquals("Inbox/Sub", a.catalog);
    assertEquals(new AccountAddress("bob", "mail.example", "Sent"), a);
    assertTrue(a.equals("BOB@mail.example"));
    assertEquals("mail", new AccountAddress("@mail").identity);
    assertTrue(new java.util.HashSet<AccountAddress>(java.util.List.of(a)).contains(new AccountAddress("bob@mail.example")));
  }

  @Test
  void platformSupportMakesTempFilesAndSizedFiles() throws Exception {
    PlatformNetFileSupport platform = new PlatformNetFileSupport();
    // A folder that doesn't exist makes createTempFileIn fall back to java.io.tmpdir.
    // openFileWithLength then opens the file with its length set to 1000 bytes.
    File temp = platform.createTempFileIn("/no/such/folder");
    try {
      assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), temp.getParentFile().getCanonicalFile());
      try (RandomAccessFile file = platform.openFileWithLength(temp.getPath(), 1000)) {
        assertEquals(1000, file.length());
      }
    } finally {
      // Deleting in finally removes the temp file even when an assertion fails.
      temp.delete();
    }
  }
}
