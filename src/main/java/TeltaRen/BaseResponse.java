package TeltaRen;

/**
 * Base of the response classes.
 */
public class BaseResponse
{
}
