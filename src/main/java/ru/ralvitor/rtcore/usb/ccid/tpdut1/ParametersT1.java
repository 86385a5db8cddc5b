package ru.ralvitor.rtcore.usb.ccid.tpdut1;

/**
 * T=1 link parameters: the card's information field size and the N(S) of the I-blocks sent.
 */
public class ParametersT1 {

    private final int ifsc;
    /**
     * One supplier per parameters object, so N(S) alternates across every I-block built with the
     * same ParametersT1. A new instance starts again at 0.
     */
    private final SequenceSupplier sequenceSupplier = new SequenceSupplier();

    public ParametersT1(int ifsc) {
        this.ifsc = ifsc;
    }

    public int getIfsc() {
        return ifsc;
    }

    public SequenceSupplier getSequenceSupplier() {
        return sequenceSupplier;
    }

    public static class SequenceSupplier {

        /**
         * False stands for N(S) 0, the value handed out first.
         */
        private boolean next;

        /** Gives N(S) for the next I-block, starting at 0 and toggling on every call. */
        public synchronized boolean getNextT1SequenceNumber() {
            boolean current = next;
            next = !next;
            return current;
        }
    }
}
