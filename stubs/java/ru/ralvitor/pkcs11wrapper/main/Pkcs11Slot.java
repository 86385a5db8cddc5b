// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// the module's slot.
package ru.ralvitor.pkcs11wrapper.main;

import ru.ralvitor.pkcs11wrapper.datatype.Pkcs11SlotInfo;
import stub.softtoken.SoftToken;

public final class Pkcs11Slot {

    private final Pkcs11Module module;
    private final Pkcs11Token token;

    Pkcs11Slot(Pkcs11Module module) {
        this.module = module;
        this.token = new Pkcs11Token(this);
    }

    /** C_GetSlotInfo, at the time of the call. */
    public Pkcs11SlotInfo getSlotInfo() {
        module.checkInitialized();
        return new Pkcs11SlotInfo(SoftToken.READER_NAME, SoftToken.isPresent());
    }

    /** The token of this slot (the same object across insertions). */
    public Pkcs11Token getToken() {
        return token;
    }

    Pkcs11Module getModule() {
        return module;
    }
}
