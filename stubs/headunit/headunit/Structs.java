/*
 * Part of the stand-in head unit: writes a struct argument (type 128), which the app only reads,
 * into a packet that the app's ArgumentWriterImpl writes. Its natives are in stubs/konnectjni.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.impl.ArgumentWriterImpl;

import java.lang.reflect.Field;

public final class Structs {

    private Structs() {
    }

    public static void begin(ArgumentWriterImpl w, int[] fieldTypes, int fieldCount) {
        begin(handle(w), fieldTypes, fieldCount);
    }

    public static void end(ArgumentWriterImpl w) {
        end(handle(w));
    }

    private static long handle(ArgumentWriterImpl w) {
        try {
            Field f = ArgumentWriterImpl.class.getDeclaredField("nativeHandle");
            f.setAccessible(true);
            return f.getLong(w);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static native void begin(long hData, int[] fieldTypes, int fieldCount);

    private static native void end(long hData);
}
