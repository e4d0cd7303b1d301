package TeltaRen;

/** Message texts of the SQL parser, translated and filled in like the error messages. */
public class Messages
{
  public static String format(String msg, Object... args)
  {
    // Only the message text of the built error info is returned; msg is looked up there and args
    // are filled into it.
    return new ErrorInfo.Builder().setMessage(ErrorMessages.INSTANCE, msg, args).build().getMessage();
  }
}
