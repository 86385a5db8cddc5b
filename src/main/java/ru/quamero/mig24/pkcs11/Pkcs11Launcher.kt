package ru.quamero.mig24.pkcs11

import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.ralvitor.pkcs11wrapper.main.Pkcs11Exception
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Module

/**
 * Initialises the PKCS#11 module off the main thread in its own scope and hands it to the
 * listeners; when the observed lifecycle is destroyed the listeners are told first, then the
 * module is finalised and the scope cancelled.
 */
class Pkcs11Launcher private constructor() : DefaultLifecycleObserver {

    interface Listener {
        fun onPkcs11Initialized(scope: CoroutineScope, pkcs11Module: Pkcs11Module)

        fun beforePkcs11Finalize(scope: CoroutineScope, pkcs11Module: Pkcs11Module)
    }

    /**
     * Guarded by this; callbacks run outside the lock on copies.
     */
    private val listeners = mutableListOf<Listener>()
    /**
     * A non-null scope marks a launch as running. It stays set even if initialize fails, so
     * further launches do nothing until onDestroy clears it.
     */
    private var scope: CoroutineScope? = null
    private var pkcs11Module: Pkcs11Module? = null

    /**
     * Does nothing while a launch is running; after a destroy it starts a new module.
     */
    fun launchPkcs11() {
        val launchScope = synchronized(this) {
            if (scope != null) return
            CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope = it }
        }
        launchScope.launch(Dispatchers.IO) {
            val module = Pkcs11Module()
            try {
                module.initialize()
            } catch (e: Pkcs11Exception) {
                Log.e(TAG, "PKCS#11 initialization failed", e)
                return@launch
            }
            // The module is published and the listeners are copied under one lock. A concurrent
            // addListener therefore either lands in this copy or sees the module and calls itself,
            // never both.
            val toNotify = synchronized(this@Pkcs11Launcher) {
                pkcs11Module = module
                listeners.toList()
            }
            toNotify.forEach { it.onPkcs11Initialized(launchScope, module) }
        }
    }

    /**
     * A listener added after the module is initialised is called at once; adding the same
     * listener again does nothing, so it is never initialised twice.
     */
    fun addListener(listener: Listener) {
        val (currentScope, module) = synchronized(this) {
            if (listener in listeners) return
            listeners.add(listener)
            scope to pkcs11Module
        }
        if (currentScope != null && module != null) {
            listener.onPkcs11Initialized(currentScope, module)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val (currentScope, module, toNotify) = synchronized(this) {
            val state = Triple(scope, pkcs11Module, listeners.toList())
            scope = null
            pkcs11Module = null
            state
        }
        if (module != null && currentScope != null) {
            // Listeners are told while the module is still initialised. The scope is cancelled
            // last, so they can still use it here.
            toNotify.forEach { it.beforePkcs11Finalize(currentScope, module) }
            try {
                module.finalizeModule()
            } catch (e: Pkcs11Exception) {
                Log.e(TAG, "PKCS#11 finalization failed", e)
            }
        }
        // Also runs after a failed launch, when the module is null but the scope is set.
        currentScope?.cancel()
    }

    companion object {
        const val TAG = "Pkcs11Launcher"

        private var cachedInstance: Pkcs11Launcher? = null
        val instance: Pkcs11Launcher
            /**
             * Synchronized, so concurrent first calls create a single instance.
             */
            @Synchronized get() = cachedInstance ?: Pkcs11Launcher().also { cachedInstance = it }
    }
}
