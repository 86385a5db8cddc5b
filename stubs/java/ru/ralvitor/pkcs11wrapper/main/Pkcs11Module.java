// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// the PKCS#11 library with one slot; the token is present while its folder is there.
package ru.ralvitor.pkcs11wrapper.main;

import java.util.Collections;
import java.util.List;

import stub.softtoken.SoftToken;

public final class Pkcs11Module {

    private static final long EVENT_POLL_MILLIS = 200;

    private final Pkcs11Slot slot = new Pkcs11Slot(this);
    private volatile boolean initialized;
    private boolean lastTokenPresent;

    /** C_Initialize */
    public synchronized void initialize() {
        if (initialized) {
            throw new Pkcs11Exception("CKR_CRYPTOKI_ALREADY_INITIALIZED");
        }
        initialized = true;
        lastTokenPresent = SoftToken.isPresent();
    }

    /** C_Finalize; a thread blocked in waitForSlotEvent gets CKR_CRYPTOKI_NOT_INITIALIZED. */
    public synchronized void finalizeModule() {
        checkInitialized();
        initialized = false;
    }

    /** C_GetSlotList */
    public List<Pkcs11Slot> getSlotList(boolean tokenPresent) {
        checkInitialized();
        if (tokenPresent && !SoftToken.isPresent()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(slot);
    }

    /** C_WaitForSlotEvent (blocking): returns the slot whose token was inserted or removed. */
    public Pkcs11Slot waitForSlotEvent() {
        while (true) {
            synchronized (this) {
                checkInitialized();
                boolean present = SoftToken.isPresent();
                if (present != lastTokenPresent) {
                    lastTokenPresent = present;
                    return slot;
                }
            }
            try {
                Thread.sleep(EVENT_POLL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new Pkcs11Exception("CKR_FUNCTION_CANCELED", e);
            }
        }
    }

    void checkInitialized() {
        if (!initialized) {
            throw new Pkcs11Exception("CKR_CRYPTOKI_NOT_INITIALIZED");
        }
    }
}
