/*
 * Plays media from a local encrypted file by implementing the player's DataSource contract over a
 * decrypting stream. open() builds a DecryptingInputStream over the file at the DataSpec's path
 * and moves it to the requested byte offset. It does this by skipping ciphertext and re-deriving
 * the cipher's IV, then works out how many bytes may still be read. read() serves decrypted bytes
 * while counting down that budget, and close() releases the stream and reports the end of the
 * transfer. A second open() without close() in between returns the old count and does nothing
 * else.
 */
package app.films;

import android.net.Uri;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class EncryptedFileDataSource implements DataSource {

    private Uri uri;
    private DataSpec dataSpec;
    /**
     * Decrypted bytes still allowed from the current position, or -1 when the length is unknown;
     * it starts at 0, so read() reports end of input until open() has succeeded.
     */
    private long bytesRemaining;

    /**
     * Set only after open() finishes; it makes a repeated open() a no-op and makes close() emit
     * onTransferEnd only when a start was reported.
     */
    private boolean opened;
    private TransferListener transferListener;

    private DecryptingInputStream decryptStream;

    private Cipher cipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    /**
     * References are stored as given, with no checks; the Cipher is re-initialised by every seek,
     * so that affects every stream built on this instance.
     */
    public EncryptedFileDataSource(Cipher cipher,
                                   SecretKeySpec secretKey,
                                   IvParameterSpec iv,
                                   TransferListener transferListener) {

        this.cipher = cipher;
        this.secretKey = secretKey;
        this.iv = iv;
        this.transferListener = transferListener;

    }

    /**
     * A length in the DataSpec takes priority. Otherwise available() is used, which here is the
     * raw file stream's count of bytes left after the seek. Integer.MAX_VALUE is mapped to -1
     * (unknown). For example, a 5,000-byte file opened at position 1,000 with no length gives
     * 4,000.
     */
    private void resolveLength(DataSpec dataSpec) throws IOException {
        if (dataSpec.length != -1L) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = decryptStream.available();
            if (bytesRemaining == Integer.MAX_VALUE) {
                bytesRemaining = -1L;
            }
        }
    }

    /**
     * With an unknown length (-1) the request passes through unchanged; otherwise it is capped,
     * e.g. 10 bytes left and a 4,096-byte request gives 10; the minimum never exceeds
     * maxReadLength, so the int cast cannot overflow.
     */
    private int clampToRemaining(int maxReadLength) {
        if (bytesRemaining == -1L) {
            return maxReadLength;
        } else {
            return (int) Math.min(bytesRemaining, maxReadLength);
        }
    }

    /**
     * Only the URI's path is used, so the URI has to name a local file; a FileNotFoundException
     * propagates to open(), which wraps it.
     */
    private void openFile() throws FileNotFoundException {
        File file = new File(uri.getPath());
        FileInputStream fileStream = new FileInputStream(file);
        decryptStream = new DecryptingInputStream(fileStream, cipher, secretKey, iv);
    }

    private void seekTo(DataSpec dataSpec) throws IOException {
        decryptStream.skipAndSeek(dataSpec.position);
    }

    /**
     * The order matters: the stream must exist before seeking, and the length is resolved after
     * the seek so available() counts from the new position. Any IOException, a missing file
     * included, is rethrown as DecryptException with opened left false.
     */
    @Override
    public long open(DataSpec dataSpec) throws DecryptException {
        if (opened) {
            return bytesRemaining;
        }

        uri = dataSpec.uri;
        // Keeps a DataSpec holding only the URI; this copy, not the caller's, is what read() and
        // close() pass to the listener.
        this.dataSpec = new DataSpec(uri);

        try {
            openFile();
            seekTo(dataSpec);
            resolveLength(dataSpec);
        } catch (IOException e) {
            throw new DecryptException(e);
        }

        opened = true;
        if (transferListener != null) {
            transferListener.onTransferStart(this, dataSpec, true);
        }

        return bytesRemaining;
    }

    /**
     * Replaces the listener given to the constructor rather than adding a second one, so only one
     * listener is ever notified.
     */
    @Override public void addTransferListener(final TransferListener listener) {
        this.transferListener = listener;
    }

    @Override public Map<String, List<String>> getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

    /**
     * The finally block clears the stream and emits onTransferEnd even if closing throws, and only
     * when open() had completed, so a failed open or a repeated close reports no end event.
     */
    @Override
    public void close() throws DecryptException {
        uri = null;

        try {
            if (decryptStream != null) {
                decryptStream.close();
            }
        } catch (IOException e) {
            throw new DecryptException(e);
        } finally {
            decryptStream = null;

            if (opened) {
                opened = false;
                if (transferListener != null) {
                    transferListener.onTransferEnd(this, dataSpec, true);
                }
            }
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /**
     * An empty request returns 0 and a used-up known budget returns -1 without touching the
     * stream. A stream that ends while a known length still expects bytes is reported as an
     * EOFException wrapped in DecryptException; with an unknown length the same end is a normal
     * -1.
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws DecryptException {

        if (readLength == 0) {
            return 0;

        } else if (bytesRemaining == 0) {
            return -1;

        } else {

            readLength = clampToRemaining(readLength);
            int bytesRead = 0;

            try {
                bytesRead = decryptStream.read(buffer, offset, readLength);
            } catch (IOException e) {
                throw new DecryptException(e);
            }

            if (bytesRead == -1) {
                if (bytesRemaining != -1L) {
                    throw new DecryptException(new EOFException());
                }
                return -1;
            }

            if (bytesRemaining != -1L) {
                // Only a known length is counted down, so -1 keeps meaning unknown.
                bytesRemaining -= bytesRead;
            }

            if (transferListener != null) {
                transferListener.onBytesTransferred(this, dataSpec, true, bytesRead);
            }

            return bytesRead;
        }

    }

    /**
     * Every IOException from opening, reading or closing is wrapped in this one type, with the
     * original kept as its cause.
     */
    public final static class DecryptException extends IOException {

        public DecryptException(IOException cause) {
            super(cause);
        }

    }

    /**
     * Decrypts through the given Cipher while keeping its own handle to the raw input, so it can
     * skip ciphertext and answer available() from it.
     */
    public static class DecryptingInputStream extends CipherInputStream {

        private Cipher cipher;
        private SecretKeySpec secretKey;
        private IvParameterSpec iv;
        private InputStream upstream;

        public DecryptingInputStream(InputStream inputStream, Cipher cipher,
                                     SecretKeySpec secretKey, IvParameterSpec iv) {

            super(inputStream, cipher);
            upstream = inputStream;
            this.cipher = cipher;
            this.secretKey = secretKey;
            this.iv = iv;

        }

        /**
         * Returns the raw stream's count instead of CipherInputStream's count of buffered
         * decrypted bytes; resolveLength uses it as the bytes left in the file.
         */
        @Override public int available() throws IOException {
            return upstream.available();
        }

        // Skips the underlying stream, then advances the IV by the skipped
        // 16-byte blocks and the cipher by the remaining offset.
        public long skipAndSeek(long bytesToSkip) throws IOException {

            // The returned count is what skip achieved, which may be less than requested, and it
            // is reset to 0 if rebuilding the cipher fails.
            long bytesSkipped = upstream.skip(bytesToSkip);

            try {

                // Example: position 100 gives offset 4 and 6 whole blocks.
                int offset = (int) (bytesToSkip % 16);
                long blocksSkipped = (bytesToSkip - offset) / 16;

                // The IV is read as an unsigned big-endian number and the block count is added, so
                // position 100 yields IV + 6.
                BigInteger newIvInt = new BigInteger(1, iv.getIV());
                BigInteger blocksToSkip = BigInteger.valueOf(blocksSkipped);
                byte[] newIvBytes = newIvInt.add(blocksToSkip).toByteArray();

                IvParameterSpec newIv;
                int blockSize = 16;

                // toByteArray drops leading zero bytes and may add a sign byte or a carry past 128
                // bits, so the value is brought back to exactly 16 bytes; keeping the low 16 bytes
                // wraps the counter.
                if (newIvBytes.length < blockSize) {
                    // if int is shorter than blocksize, pad with leading zeroes in a new array
                    byte[] fixArray = new byte[blockSize];
                    System.arraycopy(newIvBytes, 0, fixArray, blockSize - newIvBytes.length, newIvBytes.length);
                    newIv = new IvParameterSpec(fixArray);
                } else if (newIvBytes.length > blockSize) {
                    // if int is longer than blocksize, take trailing bytes
                    newIv = new IvParameterSpec(newIvBytes, newIvBytes.length - blockSize, blockSize);
                } else {
                    // use byte array as-is
                    newIv = new IvParameterSpec(newIvBytes);
                }

                // This is the same Cipher object the parent stream reads through, so bytes read
                // after this call are processed starting from the adjusted IV.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, newIv);

                // Feeds offset zero bytes through the cipher in place to move it past the start of
                // the partial block; with offset 0 nothing is processed. The scratch buffer is
                // then zeroed.
                byte[] clear = new byte[offset];
                cipher.update(clear, 0, offset, clear);
                Arrays.fill(clear, (byte) 0);

            } catch (Exception ex) {
                // Any failure in the IV arithmetic or the cipher calls is swallowed and signalled
                // only by a 0 return.
                bytesSkipped = 0;
            }

            return bytesSkipped;

        }

        @Override public int read(byte[] b, int off, int len) throws IOException {
            int count = super.read(b, off, len);
            return count;
        }

    }

}
