/*
 * A plain stand-in for the reader device, for tests and the start runner. It is not the reader's
 * firmware: it answers the SDK's "~" protocol (as the SDK's own code writes and parses it)
 * from its own state: version and serial, battery, RFID parameters, a few tags with memory banks,
 * stored tags and a barcode. StandIns connects it to the host through Robolectric's shadows.
 */
package com.ellevio.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The device: its state, and the replies and events it sends for the frames it receives. */
public class StandInReader {

    /** Result codes the device sends (lib/types/ResultCode). */
    public static final int MEMORY_OVERRUN = 0x0003, MEMORY_LOCKED = 0x0004, OUT_OF_RANGE = 0x4003,
            INVALID_PARAMETER = 0x5002, NO_TAG_REPLY = 0xF003, WRONG_PASSWORD = 0xF004,
            ZERO_KILL_PASSWORD = 0xF005, INVALID_COMMAND = 0xFFFD;

    /** Lock bits, as in the lock payload: kill password, access password, EPC, TID, User. */
    public static final int KILL_PWD = 16, ACCESS_PWD = 8, EPC = 4, TID = 2, USER = 1;

    /** One tag in the field. Banks are upper-case hex: 0 reserved, 1 EPC (CRC, PC, EPC), 2 TID, 3 User. */
    public static class Tag {
        public final String[] banks = new String[4];
        public int locked = TID, permaLocked = TID;
        public boolean killed;
        public String untraceable = "";
        public int rssi;

        public Tag(String epc, String tid, String user, String killPwd, String accessPwd, int rssi) {
            banks[0] = killPwd + accessPwd;
            banks[1] = "0000" + String.format("%04X", epc.length() / 4 << 11) + epc;
            banks[2] = tid;
            banks[3] = user;
            this.rssi = rssi;
            crc();
        }

        /** PC + EPC, as tag reports carry it. */
        public String pcEpc() {
            int words = Integer.parseInt(banks[1].substring(4, 8), 16) >> 11;
            return banks[1].substring(4, Math.min(banks[1].length(), 8 + 4 * words));
        }

        String accessPwd() {
            return banks[0].substring(8, 16);
        }

        /** The StoredCRC word of the EPC bank: CRC-16 over PC and EPC. */
        void crc() {
            String pcEpc = pcEpc();
            int c = 0xFFFF;
            for (int i = 0; i + 1 < pcEpc.length(); i += 2) {
                c ^= Integer.parseInt(pcEpc.substring(i, i + 2), 16) << 8;
                for (int k = 0; k < 8; k++) c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
            banks[1] = String.format("%04X", ~c & 0xFFFF) + banks[1].substring(4);
        }
    }

    public final String version;
    private String serial;
    private int battery = 75;
    private int barcodeId = 0x03;
    private String barcode = "]STANDIN-0001";
    private final Map<String, String> params = new HashMap<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<String> stored = new ArrayList<>();
    private final List<String> epcMasks = new ArrayList<>();

    // The link in use, and what belongs to it.
    private StandIns.Port port;
    private boolean awake;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private char action = 's';
    private boolean byKey;
    private long nextRound;
    private String notify = "notmode";

    public StandInReader() {
        this("bd-2.2.2", "SN20240001");
    }

    /** The version's prefix sets the device type the SDK sees (lib/util/Version). */
    public StandInReader(String version, String serial) {
        this.version = version;
        this.serial = serial;
        defaults();
        String user = "0000000000000000000000000000000000000000000000000000000000000000";
        tags.add(new Tag("E20000000000000000000001", "E2801105200074A10001", user, "00000000", "00000000", -552));
        tags.add(new Tag("E20000000000000000000002", "E2801105200074A10002", user, "87654321", "12345678", -613));
        tags.add(new Tag("E20000000000000000000003", "E2801105200074A10003", user, "00000000", "00000000", -689));
        stored.add("3000E20000000000000000000011");
        stored.add("3000E20000000000000000000012");
    }

    private void defaults() {
        String[] kv = {"k", "0", "b", "2", "o", "0", "t", "0", "y", "30", "J", "0", "I", "0", "j", "0", "R", "0",
                "x", "0", "h", "0", "#", "0", "K", "SE4710", "&notmode", "0", "&buttonnot", "3", "&alertnot", "3",
                "V", "1.0.0", "c", "1", "=", "1", "p", "300", "a", "0,300", "i", "0", "2", "200", "0", "100", "1", "0",
                "w", "00000000", "g", "2", "s", "0", "f", "2", "U", "3", "m", "1", "G", "1", "Q", "4", "N", "0",
                "X", "15", "8", "1", "4", "1", "5", "1", "u", "0", "L", "3FFFFFFFFFFFF", "9", "3FFFFFFFFFFFF",
                ":", "0", ";", "0", "<", "0,0,0"};
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        for (int i = 0; i < 8; i++) {
            String[] mask = {"E", "0", "T", "4", "A", "0", "B", "1", "O", "32", "M", ",0"};
            for (int k = 0; k < mask.length; k += 2) params.put(mask[k] + i, mask[k + 1]);
        }
    }

    // ---- accessors for tests and the runner --------------------------------------------------

    /** The tags in the field (live list; change it while no action runs). */
    public synchronized List<Tag> tags() {
        return tags;
    }

    /** The stored tags, PC + EPC each (live list). */
    public synchronized List<String> storedTags() {
        return stored;
    }

    public synchronized String serial() {
        return serial;
    }

    /** A parameter by its sub-command, e.g. "p" power, "8" report RSSI, "E0" select mask 0 used. */
    public synchronized String param(String key) {
        return params.get(key);
    }

    public synchronized void param(String key, String value) {
        params.put(key, value);
    }

    public synchronized void battery(int percent) {
        battery = percent;
    }

    /** The barcode the next decode reads: SSI symbology id and code-ID prefix + data. */
    public synchronized void barcode(int symbology, String prefixAndData) {
        barcodeId = symbology;
        barcode = prefixAndData;
    }

    /** True while a host is linked and has asked for the version. */
    public synchronized boolean linked() {
        return port != null && awake;
    }

    /** The USB charger event eU (type 0 PC, 1 adaptor; state 0 release, 1 insert). */
    public synchronized boolean usbCharger(int type, int state) {
        return event("~eU" + type + "," + state + "\r\n");
    }

    /** A key event eB (key 0 trigger; state 1 down, 0 up); the trigger runs the action when key action is on. */
    public synchronized boolean key(int key, int state) {
        if (!event("~eB" + key + "," + state + "\r\n")) return false;
        if (key == 0 && "1".equals(params.get("k"))) {
            if (state == 1 && action == 's') {
                if ("1".equals(params.get("o"))) decode(); else inventory(true);
            } else if (state == 0 && action != 's' && byKey) {
                stop();
            }
        }
        return true;
    }

    /** Ends the link as a reader switched off would. */
    public synchronized void dropLink() {
        if (port != null) port.drop();
    }

    // ---- link side ---------------------------------------------------------------------------

    synchronized void attach(StandIns.Port p) {
        port = p;
        awake = false;
        action = 's';
        input.reset();
    }

    synchronized void detach(StandIns.Port p) {
        if (port == p) {
            port = null;
            action = 's';
        }
    }

    /** Bytes the host wrote; every complete frame is answered. */
    synchronized void receive(StandIns.Port p, byte[] buffer, int length) {
        if (p != port) return;
        input.write(buffer, 0, length);
        byte[] d = input.toByteArray();
        int i = 0;
        while (true) {
            int s = i;
            while (s < d.length && d[s] != '~') s++;
            if (d.length - s < 3) {
                i = s;
                break;
            }
            int end;
            if ((d[s + 1] == 'w' || d[s + 1] == 'r') && d[s + 2] == 'H') {
                // Barcode parameters are binary: a length byte, then that many bytes.
                end = d.length > s + 3 ? s + 4 + (d[s + 3] & 0xFF) : d.length + 1;
                if (end + 2 > d.length) end = -1;
            } else {
                end = s + 3;
                while (end + 1 < d.length && !(d[end] == '\r' && d[end + 1] == '\n')) end++;
                if (end + 1 >= d.length) end = -1;
            }
            if (end < 0) {
                i = s;
                break;
            }
            char cmd = (char) d[s + 1], sub = (char) d[s + 2];
            try {
                handle(cmd, sub, new String(d, s + 3, end - s - 3, StandardCharsets.ISO_8859_1));
            } catch (RuntimeException e) {
                reply(Character.toUpperCase(cmd), sub, INVALID_PARAMETER, "");
            }
            i = end + 2;
        }
        input.reset();
        input.write(d, i, d.length - i);
    }

    /** Called often by the link: a running inventory reports the tags once per inventory and idle time. */
    synchronized void tick(StandIns.Port p) {
        long now = System.currentTimeMillis();
        if (p != port || action != 'f' || now < nextRound) return;
        StringBuilder f = new StringBuilder();
        for (Tag t : tags) {
            if (!t.killed && selected(t)) f.append("~eT").append(t.pcEpc()).append(ext(t.rssi, true)).append("\r\n");
        }
        if (f.length() > 0) send(f.toString());
        if ("0".equals(params.get("c"))) {
            stop();
        } else {
            nextRound = now + number(params.get("2")) + number(params.get("0"));
        }
    }

    private boolean event(String frame) {
        if (port == null || !awake) return false;
        send(frame);
        return true;
    }

    private void send(String frames) {
        port.send(frames.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void reply(char cmd, char sub, int code, String data) {
        send(String.format("~%c%c%04X%s\r\n", cmd, sub, code, data));
    }

    private void handle(char cmd, char sub, String p) {
        if (cmd == 'r' && sub == 'v') awake = true;
        switch (cmd) {
            case 'r': read(sub, p); break;
            case 'w': write(sub, p); break;
            case 'd': debug(sub, p); break;
            case 'a': action(sub, p); break;
            default: break; // 'h' (set device) needs no reply
        }
    }

    private void read(char sub, String p) {
        String key = String.valueOf(sub), v;
        int code = 0;
        switch (sub) {
            case 'v': v = version; break;
            case 'S': v = serial; break;
            case 'e': v = String.valueOf(battery / 25); break;
            case '^': v = String.valueOf(battery / 10); break;
            case '_': v = String.valueOf(battery); break;
            case 'C': v = String.valueOf(stored.size()); break;
            case 'D': v = String.valueOf(epcMasks.size()); break;
            case 'r': v = params.containsKey("r") ? params.get("r")
                    : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()); break;
            case 'd':
                int i = number(p);
                v = i >= 0 && i < epcMasks.size() ? epcMasks.get(i) : null;
                if (v == null) code = OUT_OF_RANGE;
                break;
            case 'F':
                int slot = number(p);
                v = slot >= 0 && slot < 50 && (Long.parseLong(params.get("9"), 16) >> slot & 1) != 0
                        ? String.format("%X", freq(slot)) : null;
                if (v == null) code = OUT_OF_RANGE;
                break;
            case 'H':
                send("~RH0000\0\r\n");
                return;
            case '&':
                notify = p;
                v = params.containsKey("&" + p) ? p + "," + params.get("&" + p) : null;
                if (v == null) code = INVALID_COMMAND;
                break;
            case 'E': case 'T': case 'A': case 'B': case 'O': case 'M':
                v = params.containsKey(sub + p) ? p + "," + params.get(sub + p) : null;
                if (v == null) code = OUT_OF_RANGE;
                break;
            default:
                v = params.get(key);
                if (v == null) code = INVALID_COMMAND;
        }
        reply('R', sub, code, code == 0 ? v : "");
    }

    private void write(char sub, String p) {
        int code = 0;
        String data = "";
        switch (sub) {
            case 'S': serial = p; break;
            case 'H': break; // barcode module parameters
            case 'D': epcMasks.add(p); break;
            case 'd': if ("0".equals(p)) epcMasks.clear(); break;
            case 'L': params.put("L", p.replace("0x", "")); break;
            case '&': data = notify; break; // the setters send no payload
            case 'p':
                String[] range = params.get("a").split(",");
                int power = number(p);
                if (power < number(range[0]) || power > number(range[1])) code = OUT_OF_RANGE;
                else params.put("p", p);
                break;
            case 'E': case 'T': case 'A': case 'B': case 'O': case 'M':
                String[] f = p.split(",", 2);
                if (f.length < 2 || !params.containsKey(sub + f[0])) code = OUT_OF_RANGE;
                else params.put(sub + f[0], f[1]);
                break;
            default:
                if (params.containsKey(String.valueOf(sub)) || sub == 'r') params.put(String.valueOf(sub), p);
                else code = INVALID_COMMAND;
        }
        reply('W', sub, code, data);
    }

    private void debug(char sub, String p) {
        if (sub == 'F' && p.equals("actoryGetCrc")) {
            reply('D', sub, 0, String.format("%04X", version.hashCode() & 0xFFFF));
        } else if (sub == '1' && p.startsWith("config ")) {
            // Module ids in hex: UHF 3 (the ATM driver), 2D barcode 0B (SSI SE4710), nothing else.
            String name = p.substring(7).replace("=?", "");
            reply('D', sub, 0, name.equals("uhfrfid") ? "3" : name.equals("br2d") ? "0B" : "0");
        } else if (sub == 'C') {
            reply('D', sub, 0, "");
        } else if (sub == 'g' && p.equals("etIlogicF")) {
            reply('D', sub, 0, "1.0.0");
        } else {
            reply('D', sub, INVALID_COMMAND, "");
        }
    }

    private void action(char sub, String p) {
        switch (sub) {
            case 'f': inventory(false); break;
            case 's': stop(); break;
            case 'd': decode(); break;
            case 'r': case 'w': case 'W': case 'l': case 'p': case 'k': case 't': access(sub, p); break;
            case 'L':
                StringBuilder f = new StringBuilder("~AL0000\r\n");
                for (String s : stored) f.append("~eF").append(s).append(ext(-600, false)).append("\r\n");
                send(f.append("~As0000\r\n").toString());
                break;
            case 'T': send("~AT0000\r\n~As0000\r\n"); break;
            case 'D': stored.clear(); send("~AD0000\r\n~As0000\r\n"); break;
            case 'a': defaults(); epcMasks.clear(); send("~Aa0000\r\n"); break;
            case 'h': case 'b': break;
            default: reply('A', sub, INVALID_COMMAND, "");
        }
    }

    private void inventory(boolean fromKey) {
        action = 'f';
        byKey = fromKey;
        nextRound = 0;
        send("~Af0000\r\n");
    }

    private void stop() {
        action = 's';
        send("~As0000\r\n");
    }

    private void decode() {
        send("~Ad0000\r\n");
        send(String.format("~eC%02X%s\r\n", barcodeId, barcode));
        send("~As0000\r\n");
        action = 's';
    }

    /** Read, write, lock, perma-lock, kill or untraceable on the first tag the select masks let through. */
    private void access(char a, String p) {
        send("~A" + a + "0000\r\n");
        Tag t = null;
        for (Tag c : tags) {
            if (!c.killed && selected(c)) {
                t = c;
                break;
            }
        }
        String data = "";
        int code = NO_TAG_REPLY;
        if (t != null) {
            String[] f = p.split(",");
            String pwd = params.get("w");
            boolean hasPwd = !t.accessPwd().equals("00000000");
            boolean secured = !hasPwd || pwd.equalsIgnoreCase(t.accessPwd());
            code = hasPwd && !pwd.isEmpty() && !secured && a != 'k' ? WRONG_PASSWORD : 0;
            if (code == 0 && (a == 'r' || a == 'w' || a == 'W')) {
                int bank = Math.min(number(f[0]) & 0xFF, 4), from = Integer.parseInt(f[1], 16) * 4;
                String memory = bank < 4 ? t.banks[bank] : "";
                int to = a == 'r' && f[2].equals("0") ? memory.length() : from + Integer.parseInt(f[2], 16) * 4;
                int area = bank == 1 ? EPC : bank == 2 ? TID : bank == 3 ? USER
                        : (from < 8 ? KILL_PWD : 0) | (to > 8 ? ACCESS_PWD : 0);
                boolean blocked = a == 'r' ? bank == 0 && (t.locked & area) != 0 && !secured
                        : (t.locked & area) != 0 && (!secured || (t.permaLocked & area) != 0);
                if (memory.isEmpty() || to > memory.length()) {
                    code = MEMORY_OVERRUN;
                } else if (blocked) {
                    code = MEMORY_LOCKED;
                } else if (a == 'r') {
                    data = memory.substring(from, to);
                } else {
                    StringBuilder words = new StringBuilder();
                    for (int i = 3; i < f.length; i++) words.append(f[i].toUpperCase(Locale.US));
                    t.banks[bank] = memory.substring(0, from) + words + memory.substring(to);
                    if (bank == 1 && from > 0) t.crc();
                }
            } else if (code == 0 && (a == 'l' || a == 'p')) {
                int m = Integer.parseInt(f[0], 16), affected = Integer.parseInt(f[1], 16);
                if (!secured) {
                    code = WRONG_PASSWORD;
                } else if ((t.permaLocked & affected & (t.locked ^ m)) != 0) {
                    code = MEMORY_LOCKED;
                } else if (a == 'l') {
                    t.locked = t.locked & ~affected | m & affected;
                } else {
                    t.permaLocked |= m;
                    t.locked |= m;
                }
            } else if (code == 0 && a == 'k') {
                String kill = t.banks[0].substring(0, 8);
                code = kill.equals("00000000") ? ZERO_KILL_PASSWORD : kill.equalsIgnoreCase(p) ? 0 : WRONG_PASSWORD;
                t.killed = code == 0;
            } else if (code == 0 && a == 't') {
                if (secured) t.untraceable = p; else code = WRONG_PASSWORD;
            }
        }
        String epc = t == null ? "" : t.pcEpc();
        String frame = String.format("~eA%04X,%c,%s%s%s\r\n~As0000\r\n", code, a, epc,
                ext(t == null ? 0 : t.rssi, accessFreq()), data.isEmpty() ? "" : "," + data);
        action = 's';
        send(frame);
    }

    /** RSSI, phase and frequency fields, when report-RSSI is on. */
    private String ext(int rssi, boolean withFreq) {
        if (number(params.get("8")) <= 0) return "";
        // The phase field is always 0x20 here, the frequency is always the first channel's, and
        // each tag's RSSI is the fixed value it was built with; a real reader reports values it
        // measures on each read.
        return String.format(",%04X,%02X", rssi & 0xFFFF, 0x20) + (withFreq ? String.format(",%X", freq(0)) : "");
    }

    /** Access results carry the frequency only from these versions on (ATModuleRfidUhfATM.PumpEvent). */
    private boolean accessFreq() {
        String[] v = version.replaceFirst("^[a-z0-9]*?-", "").split("[.-]");
        int hexa = 0, n = Math.min(v.length, 4);
        for (int i = 0; i < n; i++) hexa |= number(v[i]) << ((n - i - 1) * 8);
        hexa &= 0xFFFFFF;
        return (version.startsWith("bd-") || version.startsWith("sp-")) && hexa >= 0x20202
                || (version.startsWith("at-") || version.startsWith("ats-")) && hexa >= 0x10005;
    }

    private static long freq(int slot) {
        return 902750000L + 500000L * slot;
    }

    /** A tag passes when select flag is All, no mask is used, or the used masks all match (SL) or not (~SL). */
    private boolean selected(Tag t) {
        int flag = number(params.get("U"));
        boolean used = false, match = true;
        for (int i = 0; i < 8; i++) {
            if (!"1".equals(params.get("E" + i))) continue;
            used = true;
            String[] m = params.get("M" + i).split(",");
            int bank = number(params.get("B" + i)), offset = number(params.get("O" + i));
            int bits = m.length > 1 ? number(m[1]) : 0;
            String memory = bank >= 0 && bank < 4 ? binary(t.banks[bank]) : "", pattern = binary(m[0]);
            match &= offset >= 0 && bits >= 0 && offset + bits <= memory.length() && bits <= pattern.length()
                    && memory.substring(offset, offset + bits).equals(pattern.substring(0, bits));
        }
        return flag == 3 || !used || (flag == 2) != match;
    }

    private static String binary(String hex) {
        StringBuilder b = new StringBuilder();
        for (char c : hex.toCharArray()) {
            String s = Integer.toBinaryString(Character.digit(c, 16) & 0xF);
            b.append("0000".substring(s.length())).append(s);
        }
        return b.toString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
