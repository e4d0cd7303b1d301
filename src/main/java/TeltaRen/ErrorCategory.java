package TeltaRen;

/** The kind of fault an error reports. */
public enum ErrorCategory {
  /**
   * Only STMT errors count as ignorable in Errors. DATA_SOURCE is ErrorInfo's default category.
   */
  DATA_SOURCE, SQL, METADATA, STMT
}
