/*
 * Stand-in for the Omnis fingerprint/card reader, which cannot be had here. libOmnisClient.so
 * (OmnisClient.c beside this folder) hands SvpAdapter's three native methods to this class; it
 * keeps the reader's state from the commands the app sends and answers from that state, and calls
 * SvpAdapter's static callbacks from its own thread, as the device does. A run presents a card
 * with presentCard(text) and a finger with presentFinger(template, quality).
 */
package omnisdevice;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OmnisDevice {

    public static final int TEMPLATE_SIZE = 384;
    static final int FINGER_SIZE = 12 + 2 * TEMPLATE_SIZE;
    static final int PUNCH_SIZE = 80, FINGERPRINT_SIZE = 88532, OPTION_SIZE = 30;
    /** Native codes: success, scan timeouts, identify failure, templates not the same. */
    static final int OK = 1, CARD_TIMEOUT = -1306, FINGER_TIMEOUT = -305, IDENTIFY_FAIL = -302, NOT_SAME = -307;
    /** Share of equal bytes from which two templates are the same finger. */
    static final double SAME_FINGER = 0.8;

    /** A stored finger: employee id, index (0 primary, 1 secondary) and two templates. */
    public static class Finger {
        public final int id, index;
        public final byte[][] templates;

        Finger(int id, int index, byte[][] templates) {
            this.id = id;
            this.index = index;
            this.templates = templates;
        }
    }

    public static final String MODEL_NAME = "OMNIS 1000";
    public static final List<Finger> fingers = new ArrayList<>();
    /** The fingerprint options last written (1004). */
    public static byte[] fingerprintOption = defaultOption();
    public static byte[] applicationOption;
    public static boolean cardPaused, fingerPaused;

    private static Object weakAdapter;
    private static ScheduledFuture<?> pendingCard, pendingFinger;
    private static final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "omnis-device");
        t.setDaemon(true);
        return t;
    });

    static byte[] defaultOption() {
        ByteBuffer b = le(OPTION_SIZE);
        b.putInt(0).putInt(0).putInt(7).putInt(0).putInt(0).putInt(10).putInt(0);
        return b.array();
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    // ---- the native methods (through OmnisClient.c) ----

    /** A new connection starts a session: no scan pending, card and finger services running. */
    public static synchronized int connect(Object weakThis, int code) {
        weakAdapter = weakThis;
        cancel();
        cardPaused = false;
        fingerPaused = false;
        return 0;
    }

    public static synchronized void disconnect(Object weakThis) {
        cancel();
    }

    public static synchronized int commonMessage(int command, int subCmd, int index, long flags,
                                                 Object reqData, Object resultInfo, Object resData) {
        byte[] req = (byte[]) reqData;
        byte[] response = null;
        int result = OK;
        switch (command) {
            case 1100: // device info: id, model name (32), 8 bytes
                ByteBuffer device = le(44).putInt(1);
                device.put(Arrays.copyOf(MODEL_NAME.getBytes(StandardCharsets.US_ASCII), 32));
                response = device.array();
                break;
            case 1005:
                response = fingerprintOption.clone();
                break;
            case 1004:
                fingerprintOption = Arrays.copyOf(req, OPTION_SIZE);
                break;
            case 1010:
                applicationOption = Arrays.copyOf(req, 516);
                break;
            case 2000:
                cancelCard();
                pendingCard = thread.schedule(() -> cardEvent(22001, CARD_TIMEOUT, ""), subCmd, TimeUnit.SECONDS);
                break;
            case 2007:
                cancelCard();
                break;
            case 2005:
            case 2006:
                cardPaused = command == 2005;
                break;
            case 3000:
                cancelFinger();
                pendingFinger = thread.schedule(() -> fingerEvent(21001, FINGER_TIMEOUT, 0, new byte[TEMPLATE_SIZE], 0, false, 0),
                        subCmd, TimeUnit.SECONDS);
                break;
            case 3006:
                cancelFinger();
                break;
            case 3004:
            case 3005:
                fingerPaused = command == 3004;
                break;
            case 3003: // two templates
                result = similarity(Arrays.copyOfRange(req, 0, TEMPLATE_SIZE),
                        Arrays.copyOfRange(req, TEMPLATE_SIZE, 2 * TEMPLATE_SIZE)) >= SAME_FINGER ? OK : NOT_SAME;
                break;
            case 3007:
                for (int i = 0; i < subCmd; i++) store(readFinger(req, i * FINGER_SIZE));
                break;
            case 3008:
            case 3009:
                store(readFinger(req, 0));
                break;
            case 3010:
                if (subCmd == 1) {
                    fingers.clear();
                } else {
                    Finger f = readFinger(req, 0);
                    fingers.removeIf(g -> g.id == f.id && g.index == f.index);
                }
                break;
            default:
                result = -1; // a command this stand-in does not know
        }
        ByteBuffer info = ByteBuffer.wrap((byte[]) resultInfo).order(ByteOrder.LITTLE_ENDIAN);
        info.putInt(0, result).putInt(4, response == null ? 0 : response.length);
        if (response != null) System.arraycopy(response, 0, (byte[]) resData, 0, response.length);
        return 0;
    }

    static Finger readFinger(byte[] data, int offset) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        byte[][] t = {Arrays.copyOfRange(data, offset + 12, offset + 12 + TEMPLATE_SIZE),
                Arrays.copyOfRange(data, offset + 12 + TEMPLATE_SIZE, offset + FINGER_SIZE)};
        return new Finger(b.getInt(offset), b.getInt(offset + 4), t);
    }

    static void store(Finger f) {
        fingers.removeIf(g -> g.id == f.id && g.index == f.index);
        fingers.add(f);
    }

    /** Share of bytes that two templates have in common. */
    public static double similarity(byte[] a, byte[] b) {
        int same = 0;
        for (int i = 0; i < TEMPLATE_SIZE; i++) if (a[i] == b[i]) same++;
        return same / (double) TEMPLATE_SIZE;
    }

    static void cancel() {
        cancelCard();
        cancelFinger();
    }

    static void cancelCard() {
        if (pendingCard != null) pendingCard.cancel(false);
        pendingCard = null;
    }

    static void cancelFinger() {
        if (pendingFinger != null) pendingFinger.cancel(false);
        pendingFinger = null;
    }

    // ---- what a run does at the reader ----

    /** A card held to the reader: its text goes to a pending card scan, else it is a card punch. */
    public static synchronized void presentCard(String text) {
        if (pendingCard != null) {
            cancelCard();
            thread.execute(() -> cardEvent(22001, OK, text));
        } else if (!cardPaused) {
            thread.execute(() -> cardEvent(22002, OK, text));
        }
    }

    /**
     * A finger on the sensor: its template goes to a pending finger scan, else it is identified
     * against the finger table (the best match from SAME_FINGER up; the device reports the
     * template as updated when it is not the one stored).
     */
    public static synchronized void presentFinger(byte[] template, int quality) {
        if (pendingFinger != null) {
            cancelFinger();
            thread.execute(() -> fingerEvent(21001, OK, 0, template, quality, false, 0));
            return;
        }
        if (fingerPaused) return;
        Finger best = null;
        double bestScore = 0;
        for (Finger f : fingers) {
            for (byte[] t : f.templates) {
                double score = similarity(t, template);
                if (score > bestScore) {
                    best = f;
                    bestScore = score;
                }
            }
        }
        if (best == null || bestScore < SAME_FINGER) {
            thread.execute(() -> fingerEvent(21004, IDENTIFY_FAIL, 0, template, quality, false, 0));
        } else {
            Finger match = best;
            boolean updated = bestScore < 1.0;
            thread.execute(() -> fingerEvent(21004, OK, match.id, template, quality, updated, match.index));
        }
    }

    // ---- events, through SvpAdapter's static callbacks ----

    static void cardEvent(int msgType, int result, String text) {
        synchronized (OmnisDevice.class) {
            if (msgType == 22001) pendingCard = null;
        }
        ByteBuffer b = le(PUNCH_SIZE).putInt(result);
        byte[] textBytes = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), 32);
        b.put(textBytes).put(textBytes).putInt(1).putInt(text.length()).putInt(10);
        callback("rfcardCallback", msgType, b.array());
    }

    static void fingerEvent(int msgType, int result, int id, byte[] template, int quality, boolean updated, int index) {
        synchronized (OmnisDevice.class) {
            if (msgType == 21001) pendingFinger = null;
        }
        ByteBuffer b = le(FINGERPRINT_SIZE).putInt(result).putInt(id).put(template, 0, TEMPLATE_SIZE)
                .putInt(quality).putInt(0).putInt(TEMPLATE_SIZE);
        b.put(88523, (byte) (updated ? 1 : 0)).putInt(88524, index).putInt(88528, 10);
        callback("fingerprintCallback", msgType, b.array());
    }

    static void callback(String name, int msgType, byte[] data) {
        try {
            Class<?> adapter = Class.forName("com.belrevo.sdk.service.SvpAdapter");
            Method m = adapter.getDeclaredMethod(name, Object.class, int.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, weakAdapter, msgType, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
