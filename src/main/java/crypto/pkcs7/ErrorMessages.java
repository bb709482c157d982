/*
 * Translates integer error codes into message strings through two interchangeable implementations,
 * secondary and primary, which are exposed as interface constants; a caller picks one and calls
 * getMessage. Both switch over the same twenty negative codes. For each case, and for the default,
 * they return the result of decode on a string literal from one of the decoder classes, which XOR
 * each character from the end with alternating keys.
 */
package crypto.pkcs7;

// Maps native error codes to messages
public interface ErrorMessages {
    /**
     * Any int is accepted, and codes without a case are answered by the default branch.
     */
    String getMessage(int errorCode);
    
    /**
     * Interface fields are implicitly public static final, so these two stateless instances are
     * shared by every caller.
     */
    ErrorMessages secondary = new SecondaryMessages();
    ErrorMessages primary = new PrimaryMessages();
    
    /**
     * Each code is paired with either XorDecoderA or XorDecoderE, and the pairing differs from
     * case to case, so a moved or added case must keep its own decoder call together with its
     * literal.
     */
    static final class SecondaryMessages implements ErrorMessages {
        @Override
        public String getMessage(int errorCode) {
            switch( errorCode ){

                case -8000:
                    return XorDecoderA.decode("");
                case -8008:
                    return XorDecoderE.decode("");
                case -8009:
                    return XorDecoderA.decode("");

                case -8141:
                    return XorDecoderE.decode("");

                case -8351:
                    return XorDecoderA.decode("");
                case -8352:
                    return XorDecoderE.decode("");

                case -8911:
                    return XorDecoderE.decode("");
                case -8912:
                    return XorDecoderA.decode("");
                case -8913:
                    return XorDecoderE.decode("");
                case -8914:
                    return XorDecoderA.decode("");
                case -8915:
                    return XorDecoderE.decode("");

                case -8501:
                    return XorDecoderE.decode("");
                case -8502:
                    return XorDecoderA.decode("");
                case -8503:
                    return XorDecoderA.decode("");
                case -8504:
                    return XorDecoderE.decode("");
                case -8505:
                    return XorDecoderA.decode("");
                case -8506:
                    return XorDecoderA.decode("");

                case -8052:
                    return XorDecoderE.decode("");
                case -8053:
                    return XorDecoderA.decode("");
                case -8714:
                    return XorDecoderE.decode("");
                // Unknown codes fall through to here, including zero and positive values, so the
                // switch always returns a string rather than null.
                default:
                    return XorDecoderE.decode("");
                
            }
        }    
    }

    /**
     * Covers the same codes as SecondaryMessages but pairs them with XorDecoderE or XorDecoderB.
     * Since every case returns, the ascending order of the cases has no effect on the result.
     */
    static final class PrimaryMessages implements ErrorMessages {
        @Override
        public String getMessage(int errorCode) {
            switch( errorCode ){
                case -8000:
                    return XorDecoderE.decode("");
                case -8008:
                    return XorDecoderB.decode("");
                case -8009:
                    return XorDecoderE.decode("");
                case -8052:
                    return XorDecoderB.decode("");
                case -8053:
                    return XorDecoderE.decode("");
                case -8141:
                    return XorDecoderB.decode("");
                case -8351:
                    return XorDecoderE.decode("");
                case -8352:
                    return XorDecoderB.decode("");
                case -8501:
                    return XorDecoderB.decode("");
                case -8502:
                    return XorDecoderE.decode("");
                case -8503:
                    return XorDecoderE.decode("");
                case -8504:
                    return XorDecoderB.decode("");
                case -8505:
                    return XorDecoderB.decode("");
                case -8506:
                    return XorDecoderE.decode("");
                case -8911:
                    return XorDecoderB.decode("");
                case -8912:
                    return XorDecoderE.decode("");
                case -8913:
                    return XorDecoderB.decode("");
                case -8914:
                    return XorDecoderE.decode("");
                case -8915:
                    return XorDecoderB.decode("");
                case -8714:
                    return XorDecoderE.decode("");
                default:
                    return XorDecoderB.decode("");
            }
        }
    }
}
