/*
 * Stand-in for a platform Open Mobile API session (android.se.omapi.Session) on the USIM card
 * stand-in usim.card.UsimCard, as a Robolectric shadow. openLogicalChannel sends SELECT by AID
 * (00 A4 04 p2 Lc AID) to the card on a new channel number: 6A82 throws NoSuchElementException
 * as the platform does, another error an IOException; a null AID opens a channel with nothing
 * selected. getATR answers the card's ATR (atr).
 */
package omapi;

import android.se.omapi.Channel;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.NoSuchElementException;

import usim.card.UsimCard;

@Implements(Session.class)
public class ShadowSession {

    /** Answer to reset of the card. */
    public static byte[] atr = {0x3B, (byte) 0x9F, (byte) 0x96, (byte) 0x80, 0x1F, (byte) 0xC7, (byte) 0x80, 0x31, (byte) 0xE0, 0x73, (byte) 0xFE, 0x21, 0x13, 0x57};
    private static int nextChannel = 1;

    @RealObject
    private Session session;
    private SEService service;
    private boolean closed;

    @Implementation
    protected void __constructor__(SEService service, ISecureElementSession remote, Reader reader) {
        this.service = service;
    }

    @Implementation
    protected byte[] getATR() {
        return atr.clone();
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected boolean isClosed() {
        return closed;
    }

    @Implementation
    protected Channel openLogicalChannel(byte[] aid, byte p2) throws IOException {
        if (closed) throw new IllegalStateException("service session is closed");
        int number;
        synchronized (ShadowSession.class) {
            number = nextChannel++;
        }
        byte[] response = null;
        if (aid != null) {
            byte[] select = new byte[5 + aid.length];
            select[1] = (byte) 0xA4;
            select[2] = 0x04;
            select[3] = p2;
            select[4] = (byte) aid.length;
            System.arraycopy(aid, 0, select, 5, aid.length);
            response = UsimCard.get().transmit(number, select);
            int sw = ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
            if (sw == 0x6A82) throw new NoSuchElementException("applet not found");
            if (sw != 0x9000) throw new IOException(String.format("SELECT failed: %04X", sw));
        }
        Channel channel = Shadow.newInstance(Channel.class, new Class<?>[] {SEService.class, Session.class, ISecureElementChannel.class},
                new Object[] {service, session, null});
        ShadowChannel shadow = Shadow.extract(channel);
        shadow.number = number;
        shadow.selectResponse = response;
        return channel;
    }

    @Implementation
    protected Channel openLogicalChannel(byte[] aid) throws IOException {
        return openLogicalChannel(aid, (byte) 0x00);
    }
}
