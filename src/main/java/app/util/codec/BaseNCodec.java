/*
 * Holds the block bookkeeping shared by base-N encoders and decoders, while subclasses supply the
 * per-chunk conversion and the alphabet test. encode and decode each create one CodecBuffer and
 * pass the whole input to the chunk method. They then call it again with length -1 to flush, and
 * copy everything written into an exactly sized array. The buffer starts at 8192 bytes and doubles
 * when subclasses ask for room through ensureCapacity.
 */
package app.util.codec;

import java.util.Arrays;

/**
 * <p>Provides the highest level of abstraction for the base-N encoders and decoders.  This class
 * handles base-N specific tasks including padding, chunking, etc.
 */
public abstract class BaseNCodec {
    private final int chunkSize;
    protected final int lineLength;
    private final int encodedChunkSize;
    private final int lineSeparatorLength;

    protected BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize,
                         final int lineLength, final int lineSeparatorLength) {
        this.chunkSize = unencodedBlockSize;
        this.encodedChunkSize = encodedBlockSize;

        // The line length is rounded down to whole encoded blocks. It is 0, meaning no line
        // breaks, unless both it and the separator length are positive. With 4-byte blocks, 76
        // stays 76 and 75 becomes 72.
        this.lineLength = (lineLength > 0 && lineSeparatorLength > 0) ? (lineLength / encodedBlockSize)
                * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    /**
     * Subclasses keep their partial-block state in modulus and the work areas. This class itself
     * uses only buffer, pos as the write index, readPos as the read index, and eof.
     */
    static class CodecBuffer {
        int pos;
        int modulus;
        int intWorkArea;
        long longWorkArea;
        int currentLinePos;
        byte[] buffer;
        boolean eof;
        int readPos;

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, "
                            + "modulus=%s, pos=%s, readPos=%s]", CodecBuffer.class.getSimpleName(),
                    Arrays.toString(buffer), currentLinePos, eof, intWorkArea, longWorkArea, modulus,
                    pos, readPos);
        }
    }

    abstract void encodeChunk(byte[] input, int offset, int length, CodecBuffer context);

    abstract void decodeChunk(byte[] input, int offset, int length, CodecBuffer context);

    abstract protected boolean isAlphabetByte(byte coded);

    int available(CodecBuffer context) {
        if (context.buffer != null) {
            return context.pos - context.readPos;
        }
        return 0;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    private byte[] ensureBuffer(CodecBuffer context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            // Growth copies the whole old array and keeps pos and readPos, so unread output
            // survives. Each call doubles the size only once.
            byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    protected byte[] ensureCapacity(int minCapacity, CodecBuffer context) {
        if (context.buffer == null || context.buffer.length < context.pos + minCapacity) {
            return ensureBuffer(context);
        }
        return context.buffer;
    }

    public long getEncodedLength(byte[] pArray) {
        // Rounds up to whole blocks, then adds one separator per started line. For example, 10
        // bytes with 3-byte chunks and 4-byte blocks give 4 blocks, or 16 bytes. A line length of
        // 76 with a 2-byte separator then adds 2, for 18.
        long len = (long) ((pArray.length + chunkSize - 1) / chunkSize) * encodedChunkSize;
        if (lineLength > 0) {                                                                /* line separators */
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }

    public byte[] encode(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            // Null or empty input is returned as the same reference, not as a new array.
            return pArray;
        }
        CodecBuffer context = new CodecBuffer();
        encodeChunk(pArray, 0, pArray.length, context);
        // a length of -1 marks the end of the input
        encodeChunk(pArray, 0, -1, context);
        final byte[] buf = new byte[context.pos];
        readResults(buf, 0, buf.length, context);
        return buf;
    }

    public byte[] decode(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }

        final CodecBuffer context = new CodecBuffer();
        decodeChunk(pArray, 0, pArray.length, context);
        // a length of -1 marks the end of the input
        decodeChunk(pArray, 0, -1, context);
        final byte[] buf = new byte[context.pos - context.readPos];
        readResults(buf, 0, buf.length, context);
        return buf;
    }

    protected boolean containsEncodedData(final byte[] arrayOctet) {
        if (null == arrayOctet) {
            return false;
        }

        // Null gives false. A single padding or alphabet byte anywhere makes the array count as
        // encoded, even among other bytes.
        for (byte b : arrayOctet) {
            // 61 is the '=' padding byte
            if (61 == b || isAlphabetByte(b)) {
                return true;
            }
        }
        return false;
    }

    public byte[] encodeString(final String str) {
        return encode(CharsetUtils.getBytesUtf8(str));
    }

    int readResults(byte[] b, final int bPos, final int bAvail, final CodecBuffer context) {
        if (context.buffer != null) {
            final int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            // Once everything is read the buffer is dropped. After that, available returns 0, and
            // a later read returns -1 or 0 depending on eof.
            if (context.readPos >= context.pos) {
                context.buffer = null; // everything has been read
            }
            return len;
        }
        return context.eof ? -1 : 0;
    }
}
