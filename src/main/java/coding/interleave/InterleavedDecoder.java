/*
 * Corrects a codeword block in place with Reed-Solomon over the 64-element MaxiCode field, on
 * every byte or on only the even- or odd-indexed half. decode copies the chosen positions into an
 * int array and runs the decoder. It then writes back only positions below dataSize, so the
 * error-correction bytes in data stay as received. A decoding failure is thrown before any
 * write-back.
 */
package coding.interleave;

import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class InterleavedDecoder {

    public final ReedSolomonDecoder decoder;

    public InterleavedDecoder() {
        decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }


    // interleaving 0 corrects all bytes; 1 and 2 correct only the even or odd positions.
    public void decode(byte[] data, int offset, int dataSize, int ecBytes, int interleaving)
            throws ChecksumException {
        int dataAndEccBytes = dataSize + ecBytes;
        int step = interleaving == 0 ? 1 : 2;
        int[] dataInts = new int[(dataSize + ecBytes) / step];

        int i = 0;
        while (i < dataAndEccBytes) {
            if (interleaving == 0 || i % 2 == interleaving - 1) {
                dataInts[i / step] = data[i + offset] & 0xFF;
            }
            i++;
        }

        try {
            // Example: interleaving 2 with dataSize 10 and ecBytes 10 gives 10 odd-position ints,
            // 5 of which are error-correction symbols.
            decoder.decode(dataInts, ecBytes / step);
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }

        i = 0;
        while (i < dataSize) {
            if (interleaving == 0 || i % 2 == interleaving - 1) {
                data[i + offset] = (byte) dataInts[i / step];
            }
            i++;
        }
    }

}
