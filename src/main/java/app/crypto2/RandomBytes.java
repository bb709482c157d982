/*
 * Produces byte arrays from a shared SecureRandom. Each refill draws 20 random bytes into a
 * scratch buffer, and generateBytes copies them out block by block until the request is filled.
 */
package app.crypto2;

import java.security.SecureRandom;

public final class RandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private int blockSize;
    private byte[] prefix;
    private byte[] buffer;
    private short seed;
    private boolean zeroFill;

    public RandomBytes() {
        this.blockSize = 20;
        this.prefix = new byte[0];
        this.buffer = new byte[20];
        this.seed = (short)0;
    }

    public RandomBytes(short seed) {
        this.blockSize = 20;
        this.prefix = new byte[0];
        this.buffer = new byte[20];
        this.seed = seed;
    }

    private void refillBuffer() {
        RANDOM.nextBytes(this.buffer);
    }

    /**
     * When zeroFill is set, every byte is 48; otherwise the array is filled from random 20-byte
     * blocks. For 45 bytes the loop copies two full blocks and the final step copies 5. For
     * exactly 20 the loop is skipped and one refill supplies all 20. For 0 an empty array is
     * returned without touching the generator.
     */
    public byte[] generateBytes(int nbrBytesRequested) {
        byte[] counter;
        if(this.zeroFill) {
            counter = new byte[nbrBytesRequested];

            for(int i = 0; i < nbrBytesRequested; ++i) {
                counter[i] = 48;
            }

            return counter;
        } else {
            int genBytes = 0;
            counter = new byte[nbrBytesRequested];

            int nbrBytesRemaining;
            while((nbrBytesRemaining = nbrBytesRequested - genBytes) > this.blockSize) { // fill whole blocks of blockSize bytes
                this.refillBuffer();
                System.arraycopy(this.buffer, 0, counter, genBytes, this.blockSize);
                genBytes += this.blockSize;
            }

            if(nbrBytesRemaining > 0) {
                this.refillBuffer();
                System.arraycopy(this.buffer, 0, counter, genBytes, nbrBytesRemaining);
            }
        }

        return counter;
    }
}
