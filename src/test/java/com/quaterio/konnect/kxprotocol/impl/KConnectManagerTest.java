/*
 * Each test builds a request on the phone side with a typed argument writer, sends it on bearer 4,
 * then flushes that side's wire into the other side's manager. That manager reports each decoded
 * packet through onReceive into the received list. The unit side reads the arguments with a typed
 * reader, checking each type code before its value, and can answer along the same path in the
 * other direction. JUnit makes a new instance per test, so each test starts with fresh sides and
 * empty wires, and loadLibrary has already run before any of them is built.
 */
package com.quaterio.konnect.kxprotocol.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaterio.konnect.kxprotocol.ArrayOfStructParams;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IBearer;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.InvalidDataException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two KConnectManagers joined by an in-memory bearer pair, over the native library (the stand-in
 * in stubs/konnectjni, on java.library.path). It runs in the Robolectric sandbox like every other
 * test: the library can load in one class loader per JVM only.
 */
@RunWith(RobolectricTestRunner.class)
public class KConnectManagerTest {

    /** One end of the link: what it sends waits on its wire until flushed to the other end. */
    private static class Side implements IBearer {
        /**
         * The Side is its manager's bearer, so frames the manager sends come back into send; the
         * same 4 is the bearer id passed to every sendRequest and sendResponse below.
         */
        final KConnectManager manager = new KConnectManager(this, 4);
        final ByteArrayOutputStream wire = new ByteArrayOutputStream();
        final List<IKXPacket> received = new ArrayList<>();

        @Override
        public void send(int bearer, byte[] frame) {
            // The bearer id is ignored; frames only pile up, in send order, until flushTo runs.
            wire.write(frame, 0, frame.length);
        }

        @Override
        public void onReceive(long handle, int payloadType) {
            // Turns the handle into a packet object; the tests expect a KConnectRequest for a
            // request and a KConnectResponse for an answer.
            received.add(manager.createPacket(handle, payloadType));
        }

        /** Hands the wire to the peer in 7-byte chunks, so frames are split and joined as TCP does. */
        void flushTo(Side peer) {
            byte[] bytes = wire.toByteArray();
            // Reset so that a later flush sends only frames written since.
            wire.reset();
            for (int i = 0; i < bytes.length; i += 7) {
                // A 20-byte wire goes over as 7, 7 and 6 bytes; Math.min cuts the last chunk
                // short.
                peer.manager.receive(Arrays.copyOfRange(bytes, i, Math.min(i + 7, bytes.length)));
            }
        }
    }

    private final Side phone = new Side();
    private final Side unit = new Side();

    @BeforeClass
    public static void loadLibrary() {
        System.loadLibrary("konnectjni");
    }

    @Test
    public void requestArrivesWithItsHeaderAndValuesAndIsAnswered() throws Exception {
        // The last two values come back as feature id 16 and function id 21.
        KConnectRequest request = phone.manager.createRequest((short) 1, (short) 9, (short) 16, (short) 21);
        ArgumentWriterImpl writer = (ArgumentWriterImpl) request.getWriter();
        writer.appendByte((byte) -5);
        // Values sit at the edges: 200 and 40000 exceed the signed byte and short ranges,
        // 0xFFFFFFFE is the int -2, and the string holds characters outside ASCII, including a
        // surrogate pair.
        writer.appendUByte((byte) 200);
        writer.appendUShort((short) 40000);
        writer.appendShort((short) -300);
        writer.appendUInt(0xFFFFFFFE);
        writer.appendInt(-123456);
        writer.appendBoolean(true);
        writer.appendString("Zo\u00eb \u2603 \ud83c\udfb5");
        // A null string is written too and must read back as null.
        writer.appendString(null);
        // Fields are written element by element: a string then a boolean for the first element,
        // then the same again for the second.
        writer.beginArrayOfStruct(new int[] {10, 9}, 2, 2);
        writer.appendString("a");
        writer.appendBoolean(false);
        writer.appendString("b");
        writer.appendBoolean(true);
        writer.endArrayOfStruct();
        headunit.Structs.begin(writer, new int[] {10, 6}, 2);
        writer.appendString("in struct");
        writer.appendInt(7);
        headunit.Structs.end(writer);
        request.end();
        phone.manager.sendRequest(4, request);
        request.delete();
        // A second request with no arguments; its function id -16 checks that a negative short
        // survives the trip.
        KConnectRequest subscribe = phone.manager.createRequest((short) 1, (short) 9, (short) 33, (short) -16);
        subscribe.end();
        phone.manager.sendRequest(4, subscribe);
        // One flush carries both frames, so the receiving manager has to split them apart, and 2
        // packets must arrive.
        phone.flushTo(unit);

        assertEquals(2, unit.received.size());
        IKXPacket got = unit.received.get(0);
        assertTrue(got instanceof KConnectRequest);
        assertEquals(16, got.getFeatureID());
        assertEquals(21, got.getFunctionID());
        assertEquals(-16, unit.received.get(1).getFunctionID());
        ArgumentReaderImpl reader = (ArgumentReaderImpl) got.getReader();
        reader.begin();
        assertEquals(1, reader.peekType());
        assertEquals(-5, reader.getByte());
        reader.next();
        assertEquals(2, reader.peekType());
        // The unsigned byte comes back as its bit pattern: (byte) 200 is -56.
        assertEquals((byte) 200, reader.getChar());
        reader.next();
        assertEquals(3, reader.peekType());
        // Likewise (short) 40000 is 40000 - 65536 = -25536.
        assertEquals((short) 40000, reader.getUShort());
        reader.next();
        assertEquals(4, reader.peekType());
        assertEquals(-300, reader.getShort());
        reader.next();
        assertEquals(5, reader.peekType());
        assertEquals(0xFFFFFFFE, reader.getUInt());
        reader.next();
        assertEquals(6, reader.peekType());
        assertEquals(-123456, reader.getInt());
        reader.next();
        assertEquals(9, reader.peekType());
        assertTrue(reader.getBool());
        reader.next();
        assertEquals(10, reader.peekType());
        assertEquals("Zo\u00eb \u2603 \ud83c\udfb5", reader.getString());
        reader.next();
        assertNull(reader.getString());
        reader.next();
        assertEquals(192, reader.peekType());
        ArrayOfStructParams array = reader.beginArrayOfStruct((short) 0, (byte) 0);
        assertEquals(2, array.getNumOfElements());
        assertEquals(2, array.getNumOfFields());
        assertArrayEquals(new int[] {10, 9}, array.getKxTypes());
        assertEquals("a", reader.getString());
        reader.next();
        assertFalse(reader.getBool());
        reader.next();
        assertEquals("b", reader.getString());
        // The second element's boolean is never read, yet after endArrayOfStruct the reader stands
        // on the struct (type 128), so ending skips what is left.
        reader.endArrayOfStruct();
        assertEquals(128, reader.peekType());
        assertArrayEquals(new int[] {10, 6}, reader.beginStruct());
        assertEquals("in struct", reader.getString());
        reader.next();
        assertEquals(7, reader.getInt());
        reader.next();
        // Type 0 marks that no argument is left.
        assertEquals(0, reader.peekType());
        reader.end();

        // The answer takes the request's feature and function ids, 16 and 21, as checked on the
        // phone side.
        KConnectResponse answer = unit.manager.createResponse((KConnectRequest) got);
        answer.getWriter().appendInt(2);
        answer.end();
        unit.manager.sendResponse(4, answer);
        unit.flushTo(phone);
        // The phone had received nothing before, so the answer is at index 0.
        IKXPacket back = phone.received.get(0);
        assertTrue(back instanceof KConnectResponse);
        assertEquals(16, back.getFeatureID());
        assertEquals(21, back.getFunctionID());
        back.getReader().begin();
        assertEquals(2, back.getReader().getInt());
    }

    @Test
    public void wrongTypeOrMissingArgumentThrows() throws Exception {
        KConnectRequest request = phone.manager.createRequest((short) 1, (short) 9, (short) 16, (short) 1);
        request.getWriter().appendString("on");
        request.end();
        phone.manager.sendRequest(4, request);
        phone.flushTo(unit);

        IArgumentReader reader = unit.received.get(0).getReader();
        reader.begin();
        try {
            reader.getInt();
            fail("a string was read as an int");
        } catch (InvalidDataException expected) {
            // the reader stays on the string
        }
        assertEquals("on", reader.getString());
        reader.next();
        try {
            reader.getString();
            fail("read past the last argument");
        } catch (InvalidDataException expected) {
            // nothing is left
        }
    }
}
