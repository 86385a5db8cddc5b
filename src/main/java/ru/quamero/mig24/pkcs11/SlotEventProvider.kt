package ru.quamero.mig24.pkcs11

import android.util.Log

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.ralvitor.pkcs11wrapper.main.Pkcs11Exception
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Module

/**
 * Waits for the module's slot events and hands each one to the listeners.
 */
class SlotEventProvider(private val pkcs11Module: Pkcs11Module) {

    interface Listener {
        fun onSlotEvent(event: SlotEvent)
    }

    /**
     * The copy in launchEvents locks this same list. A synchronized list still needs that lock
     * held while it is copied.
     */
    private val listeners = Collections.synchronizedList(mutableListOf<Listener>())

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * The wait blocks, so the loop runs on the IO dispatcher; listeners are called on that thread.
     * The loop ends when the scope is cancelled or the wait fails, which is what happens once the
     * module is finalised.
     */
    fun launchEvents(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) {
        // isActive is checked only between waits, because cancellation does not interrupt a wait
        // already blocking.
        while (isActive) {
            val event = try {
                val slot = pkcs11Module.waitForSlotEvent()
                SlotEvent(slot, slot.slotInfo)
            } catch (e: Pkcs11Exception) {
                Log.i(TAG, "Slot events stopped: ${e.message}")
                break
            }
            // A copy is iterated so a listener may add another without a concurrent modification.
            val current = synchronized(listeners) { listeners.toList() }
            current.forEach { it.onSlotEvent(event) }
        }
    }

    companion object {
        const val TAG = "SlotEventProvider"
    }
}
