package TeltaRen;

/**
 * Base of the mail context interfaces.
 */
public interface MailContextBase {
}
