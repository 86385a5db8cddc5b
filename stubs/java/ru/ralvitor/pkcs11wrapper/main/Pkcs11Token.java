// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// the token in the slot.
package ru.ralvitor.pkcs11wrapper.main;

import stub.softtoken.SoftToken;

public final class Pkcs11Token {

    private final Pkcs11Slot slot;

    Pkcs11Token(Pkcs11Slot slot) {
        this.slot = slot;
    }

    public Pkcs11Slot getSlot() {
        return slot;
    }

    /** C_OpenSession */
    public Pkcs11Session openSession(boolean readWrite) {
        slot.getModule().checkInitialized();
        if (!SoftToken.isPresent()) {
            throw new Pkcs11Exception("CKR_TOKEN_NOT_PRESENT");
        }
        return new Pkcs11Session(this, readWrite);
    }
}
