// Stand-in for the CryptoPro JCSP GOST R 34.10-2012 signatures over the software token (stub.softtoken), done with
// BouncyCastle: NONEwith... sign a given hash, GOST3411_2012_...with... hash the data first. The signature is
// returned in the provider's byte order, the reverse of BouncyCastle's standard one. Like a CSP without a valid
// licence, it refuses to use a private key while the installed licence (CSPConfig) does not check as valid.
package ru.CryptoPro.JCSP;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import ru.cprocsp.ACSP.tools.license.LicenseInterface;
import stub.softtoken.SoftContainer;

public abstract class JCSPSignature extends SignatureSpi {

    public static final class Raw256 extends JCSPSignature {
        public Raw256() {
            super(256, false);
        }
    }

    public static final class Raw512 extends JCSPSignature {
        public Raw512() {
            super(512, false);
        }
    }

    public static final class Hashed256 extends JCSPSignature {
        public Hashed256() {
            super(256, true);
        }
    }

    public static final class Hashed512 extends JCSPSignature {
        public Hashed512() {
            super(512, true);
        }
    }

    private final int keyBits;
    private final boolean hashFirst;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private SoftContainer container;

    JCSPSignature(int keyBits, boolean hashFirst) {
        this.keyBits = keyBits;
        this.hashFirst = hashFirst;
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof JCSPPrivateKey)) {
            throw new InvalidKeyException("Not a key of this provider");
        }
        LicenseInterface license = CSPConfig.getCSPProviderInfo().getLicense();
        license.checkAndSave();
        if (license.getExistingLicenseStatus() == LicenseInterface.STATUS_INVALID
                || license.getLicenseType() == LicenseInterface.TYPE_EXPIRED) {
            throw new InvalidKeyException("No valid CSP licence: private key operations are refused");
        }
        SoftContainer keyContainer = ((JCSPPrivateKey) privateKey).getContainer();
        if (keyContainer.getKeyBits() != keyBits) {
            throw new InvalidKeyException("Key is " + keyContainer.getKeyBits() + " bits, algorithm needs " + keyBits);
        }
        container = keyContainer;
        data.reset();
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        // Verification is refused in this stub, whereas the CryptoPro JCSP provider also verifies
        // GOST R 34.10-2012 signatures with a public key.
        throw new InvalidKeyException("Verification is not supported by this provider");
    }

    @Override
    protected void engineUpdate(byte b) {
        data.write(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        data.write(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        if (container == null) {
            throw new SignatureException("Not initialised for signing");
        }
        byte[] input = data.toByteArray();
        data.reset();
        byte[] hash = hashFirst ? container.hash(input) : input;
        if (hash.length != keyBits / 8) {
            throw new SignatureException("Hash must be " + keyBits / 8 + " bytes, got " + hash.length);
        }
        byte[] standard = container.sign(hash);
        byte[] reversed = new byte[standard.length];
        for (int i = 0; i < standard.length; i++) {
            reversed[i] = standard[standard.length - 1 - i];
        }
        return reversed;
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        throw new SignatureException("Verification is not supported by this provider");
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException("No parameters");
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("No parameters");
    }
}
