/*
 * A BaseResponse subtype with no members or behaviour of its own.
 */
package TeltaRen;

public class ExtendedResponse extends BaseResponse
{

    public ExtendedResponse()
    {
    }
}
