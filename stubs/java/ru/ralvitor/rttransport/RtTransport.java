// Stand-in for the token vendor's PC/SC transport (ru.ralvitor.rttransport) over the software token in
// stub.softtoken: one reader, named SoftToken.READER_NAME, holding the token while its folder is there.
package ru.ralvitor.rttransport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.softtoken.SoftToken;

public final class RtTransport {

    public interface PcscReader {
        String getName();
    }

    public interface PcscReaderObserver {
        void onReaderAdded(PcscReader reader);

        void onReaderRemoved(PcscReader reader);
    }

    private final List<PcscReaderObserver> observers = new CopyOnWriteArrayList<>();
    private final PcscReader reader = () -> SoftToken.READER_NAME;
    private volatile boolean active;

    public RtTransport() {
    }

    /** Starts or stops reporting readers; observers added while stopped hear of none. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** The observer is told at once of the reader holding the token, if there is one. */
    public void addPcscReaderObserver(PcscReaderObserver observer) {
        observers.add(observer);
        if (active && SoftToken.isPresent()) {
            observer.onReaderAdded(reader);
        }
    }

    public void removePcscReaderObserver(PcscReaderObserver observer) {
        observers.remove(observer);
    }
}
