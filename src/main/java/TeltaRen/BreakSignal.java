package TeltaRen;

/** Thrown by break; the enclosing call or script catches it and stops. */
class BreakSignal extends ProcessingException {
  BreakSignal(TagElement element) {
    // The message gives the break's line, for when no call or script catches the signal.
    super(element.getTagName(), "break outside a call or script (line " + element.position + ")");
  }
}
