package TeltaRen;

import java.util.Hashtable;

/**
 * The statement a listing serves, handed to ImapConnector as the op's "query" object: its result
 * holds the option values the statement gave (IncludeMessage, AttachmentFolder, ShowLabels …).
 */
public interface SearchQuery {
  Result getResult();

  interface Result {
    /** The option values by lower-case name. */
    Hashtable<String, String> getValues();
  }
}
