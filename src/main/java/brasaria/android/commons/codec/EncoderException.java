package brasaria.android.commons.codec;

/**
 * Thrown when a character encoder or decoder failure occurs.
 */
public class EncoderException extends Exception {

    /**
     * Fixed so serialized instances stay compatible when this class changes.
     */
    private static final long serialVersionUID = 6722812237474429716L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param pMessage a useful message relating to the encoder specific error.
     */
    public EncoderException(final String pMessage) {
        super(pMessage);
    }

}
