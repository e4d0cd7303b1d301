package TeltaRen;

import java.io.IOException;

/**
 * Compressed input that does not decode.
 */
public class CorruptInputException extends IOException {

    public CorruptInputException() {
        // A fixed message; no cause or detail about the input is carried.
        super("Compressed data is corrupt");
    }
}
