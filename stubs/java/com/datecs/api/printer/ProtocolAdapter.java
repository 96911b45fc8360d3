// Stand-in for the Datecs printer API (com.datecs.api.printer), written from this app's call
// sites: gives a channel over a printer's streams and pulls its events.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams carry plain printer bytes (no framing), so every channel is the printer itself:
 * its streams are the adapter's streams.
 */
public class ProtocolAdapter {

    /** Printer events; the app implements all of them. */
    public interface ChannelListener {
        void onReadEncryptedCard();

        void onReadCard();

        void onReadBarcode();

        void onPaperReady(boolean state);

        void onOverHeated(boolean state);

        void onLowBattery(boolean state);
    }

    public class Channel {
        private final int number;
        private volatile ChannelListener listener;

        Channel(int number) {
            this.number = number;
        }

        public void setListener(ChannelListener listener) {
            this.listener = listener;
        }

        /**
         * Blocks until a byte arrives from the printer and consumes it. Throws IOException when
         * the stream has ended, so event loops stop.
         */
        public void pullEvent() throws IOException {
            if (input.read() < 0) {
                throw new IOException("Printer stream closed (channel " + number + ").");
            }
        }

        public InputStream getInputStream() {
            return input;
        }

        public OutputStream getOutputStream() {
            return output;
        }
    }

    private final InputStream input;
    private final OutputStream output;

    public ProtocolAdapter(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public Channel getChannel(int number) throws IOException {
        if (input == null || output == null) {
            throw new IOException("Printer streams are not open.");
        }
        return new Channel(number);
    }
}
