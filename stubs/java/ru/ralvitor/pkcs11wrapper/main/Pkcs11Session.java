// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a session with the token: user login with the PIN, object search and GOST R 34.10-2012 signing (BouncyCastle).
package ru.ralvitor.pkcs11wrapper.main;

import java.io.IOException;
import java.util.Arrays;

import ru.ralvitor.pkcs11wrapper.manager.Pkcs11ObjectManager;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11Gost512PrivateKeyObject;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11GostPrivateKeyObject;
import stub.softtoken.SoftContainer;
import stub.softtoken.SoftToken;

public final class Pkcs11Session implements AutoCloseable {

    // DER OIDs of GOST R 34.11-2012 256 and 512 (the mechanism's hash parameter).
    private static final byte[] OID_3411_2012_256 = {0x06, 0x08, 0x2A, (byte) 0x85, 0x03, 0x07, 0x01, 0x01, 0x02, 0x02};
    private static final byte[] OID_3411_2012_512 = {0x06, 0x08, 0x2A, (byte) 0x85, 0x03, 0x07, 0x01, 0x01, 0x02, 0x03};

    private final Pkcs11Token token;
    private final Pkcs11ObjectManager objectManager;
    private boolean open = true;
    private boolean loggedIn;

    Pkcs11Session(Pkcs11Token token, boolean readWrite) {
        this.token = token;
        this.objectManager = new Pkcs11ObjectManager(this);
    }

    public Pkcs11ObjectManager getObjectManager() {
        return objectManager;
    }

    /** C_Login as the user; a wrong PIN throws CKR_PIN_INCORRECT. */
    public synchronized void login(String pin) {
        checkOpen();
        // Login is kept per session in this stub; in PKCS#11 all of an application's sessions with
        // a token share one login state.
        if (loggedIn) {
            throw new Pkcs11Exception("CKR_USER_ALREADY_LOGGED_IN");
        }
        try {
            if (!SoftToken.checkPin(pin == null ? null : pin.toCharArray())) {
                throw new Pkcs11Exception("CKR_PIN_INCORRECT");
            }
        } catch (IOException e) {
            throw new Pkcs11Exception("CKR_DEVICE_ERROR", e);
        }
        loggedIn = true;
    }

    /** C_Logout */
    public synchronized void logout() {
        checkOpen();
        if (!loggedIn) {
            throw new Pkcs11Exception("CKR_USER_NOT_LOGGED_IN");
        }
        loggedIn = false;
    }

    public synchronized boolean isLoggedIn() {
        return open && loggedIn;
    }

    /** C_CloseSession */
    @Override
    public synchronized void close() {
        open = false;
        loggedIn = false;
    }

    /**
     * CKM_GOSTR3410: signs a ready GOST R 34.11-2012 hash (32 bytes for a 256-bit key, 64 for 512). The result is
     * in BouncyCastle's standard order (s then r, each big-endian).
     */
    public byte[] signHash(Pkcs11GostPrivateKeyObject privateKey, byte[] hash) {
        SoftContainer container = containerOf(privateKey);
        if (hash == null || hash.length != container.getKeyBits() / 8) {
            throw new Pkcs11Exception("CKR_DATA_LEN_RANGE");
        }
        return container.sign(hash);
    }

    /**
     * CKM_GOSTR3410_WITH_GOSTR3411_12_256/512: hashes data with GOST R 34.11-2012 of the key's size, named by
     * hashOid (the DER OID, as in ru.quamero.mig24.pki.GostOids), then signs the hash as signHash does.
     */
    public byte[] signData(Pkcs11GostPrivateKeyObject privateKey, byte[] data, byte[] hashOid) {
        SoftContainer container = containerOf(privateKey);
        byte[] expectedOid = container.getKeyBits() == 512 ? OID_3411_2012_512 : OID_3411_2012_256;
        if (!Arrays.equals(expectedOid, hashOid)) {
            throw new Pkcs11Exception("CKR_MECHANISM_PARAM_INVALID");
        }
        return container.sign(container.hash(data));
    }

    private SoftContainer containerOf(Pkcs11GostPrivateKeyObject privateKey) {
        synchronized (this) {
            checkOpen();
            if (!loggedIn) {
                throw new Pkcs11Exception("CKR_USER_NOT_LOGGED_IN");
            }
        }
        SoftContainer container;
        try {
            container = SoftToken.getContainerById(privateKey.getIdAttributeValue(this).getByteArrayValue());
        } catch (IOException e) {
            throw new Pkcs11Exception("CKR_DEVICE_ERROR", e);
        }
        if (container == null
                || (container.getKeyBits() == 512) != (privateKey instanceof Pkcs11Gost512PrivateKeyObject)) {
            throw new Pkcs11Exception("CKR_KEY_HANDLE_INVALID");
        }
        return container;
    }

    /** Throws unless the session is open and its token still present. */
    public synchronized void checkOpen() {
        token.getSlot().getModule().checkInitialized();
        if (!open) {
            throw new Pkcs11Exception("CKR_SESSION_CLOSED");
        }
        if (!SoftToken.isPresent()) {
            throw new Pkcs11Exception("CKR_DEVICE_REMOVED");
        }
    }
}
