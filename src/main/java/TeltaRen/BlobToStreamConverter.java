package TeltaRen;

import java.sql.Blob;

/**
 * Converts Blob values to their binary stream; other values pass through unchanged.
 */

class BlobToStreamConverter implements ValueConverter {

	@Override
	public Object convert(Object value, RequestContext context) throws Exception {
        // A null passes through as null. A non-Blob value is returned unchanged.
        if (value == null) return null;

		try {
        	if (!(value instanceof Blob)) {
				return value;
        	}

        	return ((Blob)value).getBinaryStream();

        } catch (Exception e) {
        	// The failure is rethrown with its message under the Blob2BinaryStreamCast code.
        	throw new ProcessingException("Blob2BinaryStreamCast", e.getMessage());
        }


	}

}
