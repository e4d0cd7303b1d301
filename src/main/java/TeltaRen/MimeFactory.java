package TeltaRen;

/** Builds multipart bodies from parts: multipart/mixed unless another multipart type is named. */
public class MimeFactory {
  public static MultiPart create(MimePart[] parts) throws ProcessingException {
    return create(parts, "multipart/mixed");
  }

  public static MultiPart create(MimePart[] parts, String type) throws ProcessingException {
    // type goes into the Content-Type header as given.
    return new MultiPart(parts, type);
  }
}
