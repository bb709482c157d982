/*
 * Stand-in for the platform's Open Mobile API service (android.se.omapi.SEService, which reaches
 * the secure elements through the system SecureElementService), as a Robolectric shadow. It
 * connects at once and offers the readers named in readerNames; the reader named cardReader
 * holds the USIM card stand-in usim.card.UsimCard (see ShadowReader, ShadowSession, ShadowChannel).
 */
package omapi;

import android.content.Context;
import android.se.omapi.ISecureElementReader;
import android.se.omapi.Reader;
import android.se.omapi.SEService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.Executor;

@Implements(SEService.class)
public class ShadowSEService {

    /** Reader names the service offers, e.g. "SIM1", "SIM2", "eSE1". */
    public static String[] readerNames = {"SIM1"};
    /** The reader whose secure element is the card stand-in. */
    public static String cardReader = "SIM1";

    @RealObject
    private SEService service;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, Executor executor, SEService.OnConnectedListener listener) {
        connected = true;
        executor.execute(listener::onConnected);
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected Reader[] getReaders() {
        if (!connected) throw new IllegalStateException("service not connected to system");
        Reader[] readers = new Reader[readerNames.length];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = Shadow.newInstance(Reader.class, new Class<?>[] {SEService.class, String.class, ISecureElementReader.class},
                    new Object[] {service, readerNames[i], null});
        }
        return readers;
    }
}
