/*
 * Interface with no members of its own, taking everything from MailContextBase.
 */
package TeltaRen;

public interface MailContext extends MailContextBase {
}
