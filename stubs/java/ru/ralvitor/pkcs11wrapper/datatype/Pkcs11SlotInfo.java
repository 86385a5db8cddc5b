// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// slot information (CK_SLOT_INFO).
package ru.ralvitor.pkcs11wrapper.datatype;

public final class Pkcs11SlotInfo {

    private final String slotDescription;
    private final boolean tokenPresent;

    public Pkcs11SlotInfo(String slotDescription, boolean tokenPresent) {
        this.slotDescription = slotDescription;
        this.tokenPresent = tokenPresent;
    }

    public String getSlotDescription() {
        return slotDescription;
    }

    public boolean isTokenPresent() {
        return tokenPresent;
    }
}
