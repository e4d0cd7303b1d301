package TeltaRen;

/** Gives the text of a message in a language. */
public interface MessageTranslator {
  String translate(String locale, String msg);
}
