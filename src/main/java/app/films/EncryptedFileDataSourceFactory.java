package app.films;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every source it creates shares one Cipher, key, IV and listener. skipAndSeek re-inits that
 * shared Cipher, so two sources from one factory cannot read at the same time without disturbing
 * each other.
 */
public class EncryptedFileDataSourceFactory implements k5.j_2.a_2 {

    private Cipher cipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    private k5.f0_2 transferListener;

    public EncryptedFileDataSourceFactory(Cipher cipher,
                                          SecretKeySpec secretKey,
                                          IvParameterSpec iv,
                                          k5.f0_2 listener) {

        this.cipher = cipher;
        this.secretKey = secretKey;
        this.iv = iv;
        this.transferListener = listener;

    }

    @Override
    public EncryptedFileDataSource a() {
        return new EncryptedFileDataSource(cipher, secretKey, iv, transferListener);
    }

}
