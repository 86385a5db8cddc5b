/*
 * Keeps track of the PKCS#11 tokens that are currently present and gives one to callers, waiting
 * for one to be inserted if there are none. When the module is initialized, a coroutine loads the
 * slots with tokens on the IO dispatcher and records them. It then subscribes to slot events,
 * which add or remove tokens and are passed on to an optional external callback. Before
 * finalization the set is cleared and that coroutine is cancelled.
 */
package ru.quamero.mig24.pkcs11

import android.util.Log

import java.util.Collections

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.ralvitor.pkcs11wrapper.main.Pkcs11Module
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Token

class TokenManager : SlotEventProvider.Listener, Pkcs11Launcher.Listener {

    /**
     * Assigned in onPkcs11Initialized, so beforePkcs11Finalize must only run after it.
     */
    private lateinit var eventJob: Job

    /**
     * Event callbacks and getSingleTokenAsync share this lock, and getSingleTokenAsync also
     * synchronizes on it explicitly.
     */
    private val tokens = Collections.synchronizedSet(mutableSetOf<Pkcs11Token>())
    /**
     * Shared by every caller that asks while no token is present, and reset to null once the next
     * token arrives.
     */
    private var waitTokenDeferred: CompletableDeferred<Pkcs11Token>? = null

    override fun onPkcs11Initialized(scope: CoroutineScope, pkcs11Module: Pkcs11Module) {
        eventJob = scope.launch {
            // The blocking module call runs on the IO dispatcher, not on the dispatcher of the
            // scope that was passed in.
            val slotsWithToken = withContext(Dispatchers.IO) {
                pkcs11Module.getSlotList(true)
            }
            slotsWithToken.forEach {
                addToken(it.token)
            }

            val slotEventProvider = SlotEventProvider(pkcs11Module).apply {
                addListener(this@TokenManager)
            }

            slotEventProvider.launchEvents(this)
        }
    }

    override fun beforePkcs11Finalize(scope: CoroutineScope, pkcs11Module: Pkcs11Module) {
        tokens.clear()
        eventJob.cancel()
    }

    internal fun addToken(token: Pkcs11Token) {
        tokens.add(token)
        // Completing a deferred that is already complete does nothing; clearing the field makes
        // the next empty-set request create a fresh deferred.
        waitTokenDeferred?.complete(token)
        waitTokenDeferred = null
    }

    private fun removeToken(token: Pkcs11Token) {
        tokens.remove(token)
    }

    /**
     * Получить асинхронно токен системы; если токенов нет, дождаться подключения
     */
    fun getSingleTokenAsync(): Deferred<Pkcs11Token> = synchronized(tokens) {
        // With 0 tokens all callers get the same pending deferred; with 1 or more they get one
        // that is already completed with the first token the set iterates.
        when (tokens.size) {
            0 -> {
                (waitTokenDeferred ?: CompletableDeferred<Pkcs11Token>()).also {
                    waitTokenDeferred = it
                }
            }
            1 -> {
                CompletableDeferred(tokens.first())
            }
            else -> {
                CompletableDeferred(tokens.first())
            }
        }
    }

    override fun onSlotEvent(event: SlotEvent) {
        // The presence flag decides whether to add or remove, and the external callback gets that
        // same flag after the set is updated.
        if (event.slotInfo.isTokenPresent) {
            addToken(event.slot.token)
            Log.i(TAG, "Added slot ${event.slot.slotInfo.slotDescription}")
        } else {
            removeToken(event.slot.token)
            Log.i(TAG, "Removed slot ${event.slot.slotInfo.slotDescription}")
        }
        externalSlotEvent?.invoke(event.slotInfo.isTokenPresent)
    }

    private var externalSlotEvent: ((Boolean) -> Unit)? = null

    fun setExternalSlotEvent(externalEvent: (Boolean) -> Unit) {
        externalSlotEvent = externalEvent
    }

    companion object {
        const val TAG = "RalvitorManager"

        @Volatile
        private var instance: TokenManager? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside the lock stops two instances being created.
         */
        fun getInstance(): TokenManager = instance ?: synchronized(this) {
            instance ?: TokenManager().also { instance = it }
        }
    }
}
