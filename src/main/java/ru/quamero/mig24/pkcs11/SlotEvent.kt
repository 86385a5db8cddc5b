package ru.quamero.mig24.pkcs11

import ru.ralvitor.pkcs11wrapper.datatype.Pkcs11SlotInfo
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Slot

/**
 * A token inserted into or removed from a slot; slotInfo is read right after the event, so its
 * isTokenPresent tells which of the two happened.
 */
class SlotEvent(val slot: Pkcs11Slot, val slotInfo: Pkcs11SlotInfo)
