/*
 * Performs unsigned big-integer arithmetic on little-endian int arrays, one 32-bit word per
 * element, with a length argument giving how many words count. add, subtract and divide leave
 * their results in the shared instance buffers sum, difference and remainder. This bounds operand
 * sizes by those buffers, and one instance must not serve two computations at once. modPow is the
 * main path: negInverse supplies the Montgomery constant and, through divide, leaves R squared mod
 * the modulus in remainder, which modPow then reads. The base is moved into Montgomery form, a
 * table of its odd powers is built, the exponent is scanned in windows, and montgomeryReduce maps
 * the result back.
 */
package app.crypto2;

/**
 * Multi-precision arithmetic on little-endian arrays of 32-bit words,
 * including Montgomery multiplication and modular exponentiation.
 */
public final class ModArith {
    public int[] difference = new int[66];
    public int[] sum = new int[66];
    int[] quotient = new int[131];
    int[] remainder = new int[66];

    /**
     * Number of significant bytes in the first {@code length} words.
     */
    public static int bitLength(final int[] words, int length) {
        int top;
        // Skips leading zero words first, then counts the bytes of the top nonzero word: for
        // length 2 and top word 0x00001234 the 0xFF00 test matches, giving 2*4-2 = 6 bytes.
        while (true) {
            top = words[length - 1];
            if (top != 0 || length < 0) {
                break;
            }
            --length;
        }
        if ((0xFF000000 & top) != 0x0) {
            return length * 4;
        }
        if ((0xFF0000 & top) != 0x0) {
            return length * 4 - 1;
        }
        if ((0xFF00 & top) != 0x0) {
            return length * 4 - 2;
        }
        return length * 4 - 3;
    }

    /**
     * Adds x and y into {@link #sum} and returns the length of the result.
     */
    public int add(final int[] x, final int xLength, final int[] y, final int yLength) {
        int shortLength;
        int longLength;
        int[] longer;
        int[] shorter;
        // Orders the operands so the first loop adds both up to the shorter length and the second
        // only carries through the rest of the longer one.
        if (xLength >= yLength) {
            shortLength = yLength;
            longLength = xLength;
            longer = x;
            shorter = y;
        }
        else {
            shortLength = xLength;
            longLength = yLength;
            shorter = x;
            longer = y;
        }
        int length = longLength + 1;
        long carry;
        int k;
        for (carry = 0L, k = 0; k < shortLength; ++k) {
            carry += ((shorter[k] & 0xFFFFFFFFL) + (longer[k] & 0xFFFFFFFFL));
            this.sum[k] = (int)(carry & 0xFFFFFFFFL);
            carry >>>= 32;
        }
        while (k < longLength) {
            carry += (longer[k] & 0xFFFFFFFFL);
            this.sum[k] = (int)(carry & 0xFFFFFFFFL);
            carry >>>= 32;
            ++k;
        }
        // A leftover carry becomes an extra top word: [0xFFFFFFFF] + [1] leaves sum = [0, 1] and
        // returns 2.
        if (carry != 0L) {
            this.sum[k] = (int)carry;
        }
        else {
            this.sum[k] = 0;
        }
        // Trims leading zero words but never below one word, so a zero sum has length 1.
        for (; this.sum[length - 1] == 0 && length > 1; --length) {}
        return length;
    }

    /**
     * Decides on length first, so both lengths must exclude leading zero words for the result to
     * follow numeric order; equal lengths are then compared as unsigned words from the top down.
     */
    public int compare(final int[] x, final int xLength, final int[] y, final int yLength) {
        if (xLength > yLength) {
            return 1;
        }
        if (xLength < yLength) {
            return -1;
        }
        for (int i = xLength - 1; i >= 0; --i) {
            final int xWord = x[i];
            final int yWord = y[i];
            if ((0xFFFFFFFFL & xWord) > (0xFFFFFFFFL & yWord)) {
                return 1;
            }
            if ((0xFFFFFFFFL & xWord) < (yWord & 0xFFFFFFFFL)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Long division. Returns the quotient digits and leaves the remainder in
     * {@link #remainder}. The dividend is modified in place.
     */
    public int[] divide(final int[] dividend, int dividendLength, final int[] divisor, int divisorLength) {
        // norm holds the divisor shifted so its top bit is set, product holds the current quotient
        // digit times norm aligned under the dividend, and digits collects quotient words by
        // position.
        final int[] norm = new int[66];
        final int[] product = new int[131];
        final int[] digits = new int[dividendLength << 2];
        final int[] estimate = new int[3];
        System.arraycopy(divisor, 0, norm, 0, divisorLength);
        int divisorTop;
        // Drops leading zero words of the divisor so divisorTop indexes its highest nonzero word.
        while (true) {
            divisorTop = divisorLength - 1;
            if (norm[divisorTop] != 0) {
                break;
            }
            --divisorLength;
        }
        // Shift the divisor left until its top bit is set
        int shift = 0;
        while ((norm[divisorTop] & 0x80000000) == 0x0) {
            for (int k = divisorTop; k >= 0; --k) {
                if ((norm[k] & 0x80000000) != 0x0) {
                    // Bit 31 of norm[k] moves into bit 0 of norm[k + 1]; that word was already
                    // shifted earlier in this pass, so its low bit is clear.
                    norm[k + 1] ^= 1;
                }
                norm[k] <<= 1;
            }
            ++shift;
        }
        // Shift the dividend by the same amount
        if (shift > 0) {
            // The dividend array needs one spare word past dividendLength to take the bits shifted
            // out of its top word.
            dividend[dividendLength] = 0;
            for (int k = dividendLength - 1; k >= 0; --k) {
                dividend[k + 1] ^= dividend[k] >>> 32 - shift;
                dividend[k] <<= shift;
            }
            ++dividendLength;
        }
        int top;
        while (true) {
            top = dividendLength - 1;
            if (dividend[top] != 0) {
                break;
            }
            --dividendLength;
        }
        if (dividendLength >= divisorLength) {
            for (int k = 0; k < divisorLength; ++k) {
                product[k + dividendLength - divisorLength] = norm[k];
            }
        }
        final int[] topWords = new int[3];
        // Each pass makes the quotient word at top - divisorLength from the two top dividend
        // words, as in schoolbook long division with base 2^32.
        for (; top >= divisorLength; --top) {
            final int high = dividend[top];
            final int divisorHigh = norm[divisorTop];
            final int digitIndex = top - divisorLength;
            // When the top words match, the estimate would overflow one word, so the largest digit
            // 0xFFFFFFFF is used and corrected below.
            if (high == divisorHigh) {
                digits[digitIndex] = -1;
            }
            else {
                digits[digitIndex] = this.estimateDigit(digits[digitIndex], high, dividend[top - 1], divisorHigh);
            }
            // Correct the estimate against the top three words of the dividend
            final long digit = digits[digitIndex] & 0xFFFFFFFFL;
            final int second = divisorLength - 2;
            final long lowProduct = digit * (norm[second] & 0xFFFFFFFFL);
            estimate[0] = (int)(lowProduct & 0xFFFFFFFFL);
            final long highProduct = (lowProduct >>> 32) + (digits[digitIndex] & 0xFFFFFFFFL) * (norm[divisorTop] & 0xFFFFFFFFL);
            estimate[1] = (int)(highProduct & 0xFFFFFFFFL);
            estimate[2] = (int)(highProduct >>> 32);
            System.arraycopy(dividend, top - 2, topWords, 0, 3);
            // Lowers the digit while digit times the two top divisor words exceeds the top three
            // dividend words, bringing the estimate close before the full subtraction checks it.
            while (this.compare(estimate, 3, topWords, 3) > 0) {
                final long lower = (--digits[digitIndex] & 0xFFFFFFFFL) * (norm[second] & 0xFFFFFFFFL);
                estimate[0] = (int)(lower & 0xFFFFFFFFL);
                final long higher = (lower >>> 32) + (digits[digitIndex] & 0xFFFFFFFFL) * (norm[divisorTop] & 0xFFFFFFFFL);
                estimate[1] = (int)(higher & 0xFFFFFFFFL);
                estimate[2] = (int)(higher >>> 32);
            }
            // Multiplies the digit by the whole divisor with carry, writing into product from word
            // digitIndex up; product[pos] read for k > 0 is the carry stored by the step before.
            product[digitIndex] = 0;
            for (int k = 0; k < divisorLength; ++k) {
                final int pos = k + top - divisorLength;
                final long value = (digits[digitIndex] & 0xFFFFFFFFL) * (norm[k] & 0xFFFFFFFFL) + (product[pos] & 0xFFFFFFFFL);
                product[pos] = (int)(value & 0xFFFFFFFFL);
                product[pos + 1] = (int)(value >>> 32);
            }
            // Subtract the product; no final carry means the digit was one too large
            long carry = 1L;
            // Adding the one's complement of product plus the starting carry of 1 is
            // two's-complement subtraction over words 0..top.
            for (int k = 0; k <= top; ++k) {
                final long value = carry + ((~product[k] & 0xFFFFFFFFL) + (dividend[k] & 0xFFFFFFFFL));
                dividend[k] = (int)(value & 0xFFFFFFFFL);
                carry = value >>> 32;
            }
            if (carry == 0L) {
                // Adds the divisor back once and lowers the digit, undoing the overshoot.
                for (int k = 0; k < divisorLength; ++k) {
                    product[k + top - divisorLength] = norm[k];
                }
                for (int k = 0; k <= top; ++k) {
                    final long value = carry + ((product[k] & 0xFFFFFFFFL) + (dividend[k] & 0xFFFFFFFFL));
                    dividend[k] = (int)(value & 0xFFFFFFFFL);
                    carry = value >>> 32;
                }
                --digits[digitIndex];
            }
        }
        // The remainder is the low divisorLength words of what is left of the dividend, shifted
        // right by shift to undo the normalization; bits from each higher word fold into the word
        // below.
        System.arraycopy(dividend, 0, this.remainder, 0, divisorLength);
        if (shift != 0) {
            this.remainder[0] >>>= shift;
            for (int k = 1; k < divisorLength; ++k) {
                final int[] rem = this.remainder;
                rem[k - 1] ^= rem[k] << 32 - shift;
                rem[k] >>>= shift;
            }
        }
        return digits;
    }

    /**
     * Bitwise division of the two-word value (high, low) by divisor.
     */
    public int estimateDigit(int digit, int high, final int low, final int divisor) {
        // overflow records a set top bit in the partial remainder: the next left shift loses that
        // bit, the true value then exceeds 2^32, and so the divisor is subtracted without a test.
        int overflow = high & 0x80000000;
        for (int bit = 1; bit <= 32; ++bit) {
            // Each of the 32 rounds brings in the next bit of low, most significant first, and
            // shifts one quotient bit into digit; the incoming digit is shifted out completely, so
            // only the new bits remain.
            high = high << 1 ^ low >>> 32 - bit & 0x1;
            digit <<= 1;
            if (overflow != 0) {
                digit ^= 1;
                high -= divisor;
                overflow = 0;
            }
            if ((high & 0x80000000) != 0x0) {
                // Relies on divisor having its top bit set, as divide arranges: a remainder below
                // 2^31 is then below the divisor and needs no subtraction.
                if ((high & 0xFFFFFFFFL) >= (divisor & 0xFFFFFFFFL)) {
                    digit ^= 1;
                    high -= divisor;
                }
                else {
                    overflow = 1;
                }
            }
        }
        return digit;
    }

    public int[] increment(int[] words) {
        int carry = 1;
        int index = 0;
        // Adds one with carry, in place; the carry stops at the first word that did not wrap to
        // zero.
        while (carry == 1 && index < words.length) {
            carry = ((++words[index] == 0) ? 1 : 0);
            ++index;
        }
        // A carry left here means every word wrapped, so index equals words.length and a copy one
        // word longer gets the final 1: [0xFFFFFFFF] becomes [0, 1].
        if (carry > 0) {
            int[] grown = words;
            if (index >= words.length) {
                grown = new int[words.length + 1];
                System.arraycopy(words, 0, grown, 0, words.length);
            }
            grown[index] = 1;
            words = grown;
        }
        return words;
    }

    /**
     * Sliding-window modular exponentiation using Montgomery arithmetic.
     */
    public int[] modPow(final int[] base, final int baseLength, final int[] exponent, final int exponentLength, final int[] modulus, final int modulusLength) {
        final int[] tableSizes = { 2, 4, 8, 16, 32, 64 };
        final int[][] table = new int[64][];
        // bits[i] is bit i of the exponent, one byte per bit; setBits counts the ones to choose
        // the window size.
        final byte[] bits = new byte[exponentLength * 32];
        int setBits = 0;
        for (int word = exponentLength - 1; word >= 0; --word) {
            for (int bit = 31; bit >= 0; --bit) {
                if ((exponent[word] & 1 << bit) != 0x0) {
                    ++setBits;
                    bits[word * 32 + bit] = 1;
                }
            }
        }
        int bitIndex;
        // Finds the highest set bit. A zero exponent stops at bit 0, where the loop below only
        // squares the Montgomery form of one, so the result is one modulo the modulus.
        for (bitIndex = exponentLength * 32 - 1; bits[bitIndex] == 0 && bitIndex > 0; --bitIndex) {}
        int windowSize;
        if (setBits > 100) {
            windowSize = 5;
        }
        else {
            windowSize = 4;
        }
        // Must run before remainder is read, because negInverse leaves R^2 mod modulus there,
        // where R is 2 to the power 32·modulusLength.
        final int inverse = this.negInverse(modulus, modulusLength);
        int length;
        for (length = this.remainder.length; this.remainder[length - 1] == 0 && length > 1; --length) {}
        final int[] rSquared = new int[length];
        System.arraycopy(this.remainder, 0, rSquared, 0, length);
        // Operands are compared by full array length. A larger base is first reduced (times R^-1)
        // and then multiplied by R^2 twice, giving base·R; otherwise one multiplication by R^2
        // gives base·R directly.
        if (this.compare(base, base.length, modulus, modulus.length) > 0) {
            table[0] = this.montgomeryMultiply(this.montgomeryMultiply(this.montgomeryReduce(base, modulus, inverse, modulusLength), rSquared, modulus, inverse, modulusLength), rSquared, modulus, inverse, modulusLength);
        }
        else {
            table[0] = this.montgomeryMultiply(base, rSquared, modulus, inverse, modulusLength);
        }
        // baseSquared is base^2 in Montgomery form, so each table step turns table[k] into
        // base^(2k+1). This gives 8 entries (up to base^15) for a 4-bit window and 16 (up to
        // base^31) for a 5-bit one.
        final int[] baseSquared = this.montgomerySquare(table[0], modulus, inverse, modulusLength);
        // Reducing R^2 gives R mod modulus, the Montgomery form of 1, as the starting accumulator.
        int[] acc = this.montgomeryReduce(this.remainder, modulus, inverse, modulusLength);
        // Odd powers of the base
        for (int k = 1; k < tableSizes[windowSize - 2]; ++k) {
            table[k] = this.montgomeryMultiply(table[k - 1], baseSquared, modulus, inverse, modulusLength);
        }
        while (bitIndex >= 0) {
            if (bits[bitIndex] != 0) {
                int width = 1;
                byte windowValue = 1;
                // Gathers up to windowSize bits from the current set bit, then drops trailing zero
                // bits so the value is odd. With window 4 and bits 1100, value 12 becomes 3 with
                // width 2: acc is squared twice and multiplied by table[1] = base^3, and the two
                // zeros are handled later as single squarings.
                for (; width < windowSize && bitIndex - width >= 0; ++width) {
                    windowValue = (byte)((byte)(windowValue << 1) ^ bits[bitIndex - width]);
                }
                for (; (windowValue & 0x1) == 0x0; windowValue >>>= 1) {
                    --width;
                }
                for (int k = 0; k < width; ++k) {
                    acc = this.montgomerySquare(acc, modulus, inverse, modulusLength);
                }
                acc = this.montgomeryMultiply(acc, table[windowValue >>> 1], modulus, inverse, modulusLength);
                bitIndex -= width;
            }
            else {
                // A zero bit only squares the accumulator.
                --bitIndex;
                acc = this.montgomerySquare(acc, modulus, inverse, modulusLength);
            }
        }
        // Multiplying out R^-1 takes the result back out of Montgomery form.
        return this.montgomeryReduce(acc, modulus, inverse, modulusLength);
    }

    /**
     * Returns -modulus[0]^-1 mod 2^32 and leaves R^2 mod modulus in
     * {@link #remainder}.
     */
    public int negInverse(final int[] modulus, final int length) {
        final int[] power = new int[131];
        int bit = 2;
        int inverse = 0;
        int candidate = 1;
        int step = 2;
        // Builds candidate one bit at a time so that modulus[0]·candidate ≡ 1 mod 2^bit. If bit
        // bit-1 of the product is set, adding step = 2^(bit-1) flips it, which needs an odd
        // modulus[0]. With modulus[0] = 3, bit 2 sees 3 ≥ 2 and candidate becomes 3, since 3·3 = 9
        // ≡ 1 mod 8.
        while (bit <= 32) {
            if ((modulus[0] * candidate & 0xFFFFFFFFL & -1 >>> 32 - bit) >= (0xFFFFFFFFL & step)) {
                candidate += step;
            }
            inverse = candidate;
            step <<= 1;
            ++bit;
        }
        for (int k = 0; k < length * 2; ++k) {
            power[k] = 0;
        }
        // power is 2^(64·length), that is R^2, so divide leaves R^2 mod modulus in remainder.
        final int top = length << 1;
        power[top] = 1;
        final int[] digits = this.divide(power, top + 1, modulus, length);
        System.arraycopy(digits, 0, this.quotient, 0, Math.min(digits.length, this.quotient.length));
        // Two's-complement negation returns -inverse mod 2^32, the factor that montgomeryMultiply
        // and montgomeryReduce use to clear the low word.
        return ~inverse + 1;
    }

    /**
     * Returns x·y·R^-1 mod modulus as a fresh array trimmed of leading zero words.
     */
    public int[] montgomeryMultiply(final int[] x, final int[] y, final int[] modulus, final int inverse, final int modulusLength) {
        int length = modulusLength + 1;
        final int[] t = new int[length];
        int row = 0;
        // For each word of x, adds x[row]·y and factor·modulus, where factor makes the low word
        // zero, then stores everything one word lower, dividing by 2^32 each row.
        while (row < x.length) {
            final long first = (x[row] & 0xFFFFFFFFL) * (y[0] & 0xFFFFFFFFL) + (t[0] & 0xFFFFFFFFL);
            final long factor = inverse * first & 0xFFFFFFFFL;
            long carry = ((modulus[0] & 0xFFFFFFFFL) * factor + (first & 0xFFFFFFFFL) >>> 32) + (first >>> 32);
            int col = 1;
            while (col < y.length) {
                final long partial = (x[row] & 0xFFFFFFFFL) * (y[col] & 0xFFFFFFFFL) + (t[col] & 0xFFFFFFFFL);
                final long value = carry + ((modulus[col] & 0xFFFFFFFFL) * factor + (partial & 0xFFFFFFFFL));
                t[col - 1] = (int)(value & 0xFFFFFFFFL);
                ++col;
                carry = (value >>> 32) + (partial >>> 32);
            }
            // Columns past y.length only add factor·modulus and carry on.
            while (col < modulusLength) {
                final long value = carry + (factor * (modulus[col] & 0xFFFFFFFFL) + (t[col] & 0xFFFFFFFFL));
                t[col - 1] = (int)(value & 0xFFFFFFFFL);
                ++col;
                carry = value >>> 32;
            }
            final long last = carry + (t[col] & 0xFFFFFFFFL);
            t[col - 1] = (int)(last & 0xFFFFFFFFL);
            ++row;
            t[col] = (int)(last >>> 32 & 0xFFFFFFFFL);
        }
        // When x has fewer words than the modulus, the remaining rows only reduce, so the total is
        // still divided by R: one word per row, modulusLength rows in all.
        while (row < modulusLength) {
            final int low = t[0];
            final long factor = low * inverse & 0xFFFFFFFFL;
            long carry = (modulus[0] & 0xFFFFFFFFL) * factor + (low & 0xFFFFFFFFL) >>> 32;
            int col = 1;
            while (col < modulusLength) {
                final long value = carry + ((modulus[col] & 0xFFFFFFFFL) * factor + (t[col] & 0xFFFFFFFFL));
                t[col - 1] = (int)value;
                ++col;
                carry = value >>> 32;
            }
            final long last = carry + (t[col] & 0xFFFFFFFFL);
            t[col - 1] = (int)last;
            ++row;
            t[col] = (int)(last >>> 32);
        }
        for (; t[length - 1] == 0 && length > 1; --length) {}
        // One subtraction of the modulus brings t into range; the result is copied out of the
        // shared difference buffer.
        if (this.compare(t, length, modulus, modulusLength) >= 0) {
            final int diffLength = this.subtract(t, length, modulus, modulusLength);
            final int[] result = new int[diffLength];
            System.arraycopy(this.difference, 0, result, 0, diffLength);
            return result;
        }
        final int[] result = new int[length];
        System.arraycopy(t, 0, result, 0, length);
        return result;
    }

    public int[] montgomeryReduce(final int[] value, final int[] modulus, final int inverse, final int modulusLength) {
        final int doubleLength = modulusLength * 2;
        final int[] t = new int[doubleLength + 1];
        // Input words beyond 2·modulusLength are not copied.
        System.arraycopy(value, 0, t, 0, value.length < doubleLength ? value.length : doubleLength);
        // Row row adds factor·modulus shifted by row words, which zeroes t[row]; the carry may run
        // into higher words.
        for (int row = 0; row < modulusLength; ++row) {
            final int factor = t[row] * inverse;
            int col = 0;
            long carry = 0L;
            while (col < modulusLength) {
                final long product = (modulus[col] & 0xFFFFFFFFL) * (factor & 0xFFFFFFFFL);
                final int pos = row + col;
                final long total = carry + (product + (t[pos] & 0xFFFFFFFFL));
                t[pos] = (int)(total & 0xFFFFFFFFL);
                ++col;
                carry = total >>> 32;
            }
            while (carry != 0L) {
                final int pos = row + col;
                final long total = carry + (t[pos] & 0xFFFFFFFFL);
                t[pos] = (int)(total & 0xFFFFFFFFL);
                ++col;
                carry = total >>> 32;
            }
        }
        final int upperLength = modulusLength + 1;
        final int[] upper = new int[upperLength];
        // After all rows the low modulusLength words are zero, so the upper words hold value·R^-1;
        // they are moved down and reduced once by subtracting the modulus.
        System.arraycopy(t, modulusLength, upper, 0, upperLength);
        System.arraycopy(upper, 0, t, 0, upperLength);
        if (this.compare(t, modulusLength, modulus, modulusLength) >= 0) {
            long carry = 1L;
            for (int k = 0; k < modulusLength; ++k) {
                final long total = carry + ((~modulus[k] & 0xFFFFFFFFL) + (t[k] & 0xFFFFFFFFL));
                t[k] = (int)(total & 0xFFFFFFFFL);
                carry = total >>> 32;
            }
        }
        final int[] result = new int[modulusLength];
        System.arraycopy(t, 0, result, 0, modulusLength);
        return result;
    }

    public int[] montgomerySquare(final int[] x, final int[] modulus, final int inverse, final int modulusLength) {
        return this.montgomeryMultiply(x, x, modulus, inverse, modulusLength);
    }

    /**
     * Subtracts y from x into {@link #difference}. Returns the length of the
     * result, or -1 if x is smaller than y.
     */
    public int subtract(final int[] x, int xLength, final int[] y, final int yLength) {
        final int compare = this.compare(x, xLength, y, yLength);
        if (compare == 1) {
            int k = 0;
            long carry = 1L;
            // carry 1 means no borrow; adding ~y[k] plus carry gives x[k] - y[k] in two's
            // complement.
            while (k < yLength) {
                final long total = carry + ((~y[k] & 0xFFFFFFFFL) + (x[k] & 0xFFFFFFFFL));
                this.difference[k] = (int)(total & 0xFFFFFFFFL);
                ++k;
                carry = total >>> 32;
            }
            for (; k < xLength; ++k) {
                // A pending borrow takes one from x[k] and keeps going only past words that were
                // zero. Example: x = [0, 1] and y = [1] give difference [0xFFFFFFFF, 0], trimmed
                // to length 1.
                this.difference[k] = carry != 0L ? x[k] : x[k] - 1;
                if (carry == 0L && x[k] == 0) {
                    carry = 0L;
                }
                else {
                    carry = 1L;
                }
            }
            // Writes a zero word past the result, so difference needs room for xLength + 1 words.
            this.difference[k] = 0;
            for (; this.difference[xLength - 1] == 0 && xLength > 1; --xLength) {}
            return xLength;
        }
        if (compare == 0) {
            // Equal operands give the single word zero.
            this.difference[0] = 0;
            return 1;
        }
        return -1;
    }

    /**
     * x mod m, trimmed of leading zero words. x is left unchanged.
     */
    public int[] mod(final int[] x, final int xLength, final int[] m, final int mLength) {
        // The buffer is two words longer so divide has the spare word its normalization shift
        // writes.
        final int[] dividend = new int[Math.max(xLength, mLength) + 2];
        System.arraycopy(x, 0, dividend, 0, xLength);
        this.divide(dividend, xLength, m, mLength);
        int length;
        // Trims from mLength, since the remainder has no more words than m.
        for (length = mLength; this.remainder[length - 1] == 0 && length > 1; --length) {}
        final int[] result = new int[length];
        System.arraycopy(this.remainder, 0, result, 0, length);
        return result;
    }

    /**
     * Plain product x * y, trimmed of leading zero words.
     */
    public int[] multiply(final int[] x, final int xLength, final int[] y, final int yLength) {
        final int[] product = new int[xLength + yLength];
        for (int i = 0; i < xLength; ++i) {
            long carry = 0L;
            for (int j = 0; j < yLength; ++j) {
                // Row i adds x[i]·y at offset i with carry; the carry goes to product[i +
                // yLength], which no earlier row has written. Zero operands trim to a single zero
                // word.
                final long value = (x[i] & 0xFFFFFFFFL) * (y[j] & 0xFFFFFFFFL) + (product[i + j] & 0xFFFFFFFFL) + carry;
                product[i + j] = (int)(value & 0xFFFFFFFFL);
                carry = value >>> 32;
            }
            product[i + yLength] = (int)carry;
        }
        int length;
        for (length = product.length; product[length - 1] == 0 && length > 1; --length) {}
        final int[] result = new int[length];
        System.arraycopy(product, 0, result, 0, length);
        return result;
    }
}
