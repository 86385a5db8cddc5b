/*
 * Configures RtPcscBridge when the app process starts, before any activity runs.
 */
package ru.quamero.mig24

import android.app.Application

import ru.ralvitor.rtpcscbridge.RtPcscBridge

class SignApp: Application() {

    override fun onCreate() {
        super.onCreate()
        // Context is set before the transport extension is fetched.
        RtPcscBridge.setAppContext(this)
        RtPcscBridge.getTransportExtension().attachToLifecycle(this, true)
    }
}
