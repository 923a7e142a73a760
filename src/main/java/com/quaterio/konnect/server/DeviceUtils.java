package com.quaterio.konnect.server;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import com.quaterio.konnect.logging.Logger;

public class DeviceUtils {


    private static final String CLASS_NAME = "com.quaterio.konnect.e.c";
    public static String LOG_TAG = "KIVI";


    public DeviceUtils() {
        super();
    }

    public static String getBluetoothName() {

        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothName = "";
        if (mBtAdapter != null) {
            bluetoothName = mBtAdapter.getName();
        }

        bluetoothName = escapeJava(bluetoothName);
        String replaceName = replaceSpecial(bluetoothName);
        return replaceName;
    }

    private static String toHex(char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }

    public static String getVersionName(Context context) {

        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logErrorAt(LOG_TAG, CLASS_NAME, "Version name not found");
        }
        return versionName;
    }

    public static String escapeJava(String input) {
        return escape(input, false, false);
    }

    private static String escape(String str, boolean escapeSingleQuotes, boolean escapeForwardSlash) {
        if (str == null) {
            return null;
        }

        Writer writer = null;
        try {
            final int sz = str.length() * 2;
            writer = new StringWriter(sz);
            writeEscapedString(writer, str, escapeSingleQuotes, escapeForwardSlash);
        } catch (IOException ioe) {
            // a StringWriter does not throw
        }
        return writer.toString();
    }

    private static void writeEscapedControl(char ch, Writer out) throws IOException {
        switch (ch) {
            // Handle common control codes first
            case '\b':
                out.write('\\');
                out.write('b');
                break;
            case '\n':
                out.write('\\');
                out.write('n');
                break;
            case '\t':
                out.write('\\');
                out.write('t');
                break;
            case '\f':
                out.write('\\');
                out.write('f');
                break;
            case '\r':
                out.write('\\');
                out.write('r');
                break;
            default:
                if (ch > 0xf) {
                    out.write("\\u00" + toHex(ch));
                } else {
                    out.write("\\u000" + toHex(ch));
                }
                break;
        }
    }

    private static void writeEscapedQuote(final char ch, final Writer out, final boolean escapeForward,
                                          final boolean escapeSingleQuotes) throws IOException {
        if (ch == '"') {
            out.write('"');
        } else if (ch == '\\') {
            out.write('\\');
        } else if (ch == '/') {
            if (escapeForward) {
                out.write('\\');
            }
            out.write('/');
        } else if (ch == '\'') {
            if (escapeSingleQuotes) {
                out.write('\\');
            }
            out.write('\'');
        } else {
            out.write(ch);
        }

    }

    private static void writeEscapedString(final Writer writer, final String input,
                                           final boolean escapeSingleQuotes, final boolean escapeForward) throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (input == null) {
            return;
        }
        final int sz = input.length();
        Pattern p = Pattern.compile("[$€¢£¥₩₹]");
        for (int i = 0; i < sz; i++) {
            final char ch = input.charAt(i);

            if (p.matcher(String.valueOf(ch)).find()) {
                Logger.logDebug(CLASS_NAME, "SPECIAL CHARACTERS FOUND");
                writer.write(ch);
            } else {
                Logger.logDebug(CLASS_NAME, " NOT SPECIAL CHARACTERS FOUND");
                if (ch > 0xfff) {
                    writer.write("\\u" + toHex(ch));
                } else if (ch > 0xff) {
                    writer.write("\\u0" + toHex(ch));
                } else if (ch > 0x7f) {
                    writer.write("\\u00" + toHex(ch));
                } else if (ch < 32) {
                    writeEscapedControl(ch, writer);
                } else {
                    writeEscapedQuote(ch, writer, escapeForward, escapeSingleQuotes);
                }
            }
        }
    }

    public static int getVersionCode(Context context) {

        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.logErrorAt(LOG_TAG, CLASS_NAME, "Version code not found");


        }
        return versionCode;


    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> allInterfaces = NetworkInterface.getNetworkInterfaces();
            for (Enumeration<NetworkInterface> enumIntf = allInterfaces; enumIntf.hasMoreElements(); ) {
                NetworkInterface intf = enumIntf.nextElement();
                if (intf.getName().contains("p2p") || intf.getName().contains("wlan0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String hostAddress = inetAddress.getHostAddress();
                            if (hostAddress.startsWith("192.168.49") || hostAddress.startsWith("192.168.43")) {
                                return hostAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String replaceSpecial(String input) {
        return input.replace('@', 'a').replace('#', 'H').replace('|', 'I');
    }
}
