/*
 * Supplies the player with encrypted-file data sources, handing each one the cipher, key, IV and
 * listener given at construction. No copies are made, so every source from one factory shares the
 * same Cipher instance, which each source re-initialises when it seeks.
 */
package app.films;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class EncryptedFileDataSourceFactory implements DataSource.Factory {

    private Cipher cipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    private TransferListener transferListener;

    public EncryptedFileDataSourceFactory(Cipher cipher,
                                          SecretKeySpec secretKey,
                                          IvParameterSpec iv,
                                          TransferListener listener) {

        this.cipher = cipher;
        this.secretKey = secretKey;
        this.iv = iv;
        this.transferListener = listener;

    }

    @Override
    public EncryptedFileDataSource createDataSource() {
        return new EncryptedFileDataSource(cipher, secretKey, iv, transferListener);
    }

}
