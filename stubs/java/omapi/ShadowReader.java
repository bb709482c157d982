/*
 * Stand-in for a platform Open Mobile API reader (android.se.omapi.Reader), as a Robolectric
 * shadow: a secure element is present only in the reader named ShadowSEService.cardReader, and
 * its sessions reach the USIM card stand-in usim.card.UsimCard.
 */
package omapi;

import android.se.omapi.ISecureElementReader;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;

@Implements(Reader.class)
public class ShadowReader {

    @RealObject
    private Reader reader;
    private SEService service;
    private String name;

    @Implementation
    protected void __constructor__(SEService service, String name, ISecureElementReader remote) {
        this.service = service;
        this.name = name;
    }

    @Implementation
    protected String getName() {
        return name;
    }

    @Implementation
    protected boolean isSecureElementPresent() {
        return name.equals(ShadowSEService.cardReader);
    }

    @Implementation
    protected Session openSession() throws IOException {
        if (!isSecureElementPresent()) throw new IOException("Secure Element is not present.");
        return Shadow.newInstance(Session.class, new Class<?>[] {SEService.class, ISecureElementSession.class, Reader.class},
                new Object[] {service, null, reader});
    }
}
