package TeltaRen;

/**
 * One token of a parsed server response, as handed to a ParsedResponseHandler.
 */
class ResponseToken {
}
