// Stand-in for the token vendor's PC/SC bridge (ru.ralvitor.rtpcscbridge): holds the application context and the
// one transport (stub RtTransport), which runs once attached to the application's lifecycle.
package ru.ralvitor.rtpcscbridge;

import android.app.Application;
import android.content.Context;

import ru.ralvitor.rttransport.RtTransport;

public final class RtPcscBridge {

    public static final class TransportExtension {

        private final RtTransport transport;

        TransportExtension(RtTransport transport) {
            this.transport = transport;
        }

        /** Ties the transport to the application: with enable set, it reports readers from now on. */
        public void attachToLifecycle(Application application, boolean enable) {
            if (application == null) {
                throw new IllegalArgumentException("application is null");
            }
            transport.setActive(enable);
        }
    }

    private static volatile Context appContext;
    private static final RtTransport transport = new RtTransport();
    private static final TransportExtension transportExtension = new TransportExtension(transport);

    private RtPcscBridge() {
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static TransportExtension getTransportExtension() {
        checkContext();
        return transportExtension;
    }

    public static RtTransport getTransport() {
        checkContext();
        return transport;
    }

    private static void checkContext() {
        if (appContext == null) {
            throw new IllegalStateException("RtPcscBridge.setAppContext was not called");
        }
    }
}
