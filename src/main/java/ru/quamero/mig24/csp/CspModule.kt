/*
 * Keeps one shared module object that starts the CryptoPro CSP and then registers the JCSP
 * provider with Java security.
 */
package ru.quamero.mig24.csp

import android.content.Context
import java.security.Security
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.CryptoPro.JCSP.CSPConfig
import ru.CryptoPro.JCSP.JCSP

/** Инициализация JCSP из Kotlin. */
class CspModule private constructor() {
    companion object {
        const val TAG = "CspModule"
        @Volatile private var INSTANCE: CspModule? = null
        fun getInstance(): CspModule {
            return INSTANCE ?: synchronized(this) { CspModule().also { INSTANCE = it } }
        }
    }

    /**
     * Runs CSPConfig.init on the main dispatcher and returns its code. Only a result of 0
     * registers the provider, so callers should check for 0 before using JCSP key stores.
     */
    suspend fun initProviders(context: Context): Int = withContext(Dispatchers.Main) {
        val result = CSPConfig.init(context)
        if (result == 0) {
            initJavaProviders()
        }
        result
    }

    private fun initJavaProviders() {
        // The name check stops repeated initialization from adding a second JCSP provider.
        if (Security.getProvider("JCSP") == null) {
            val provider = JCSP()
            Security.addProvider(provider)
        }
    }
}
