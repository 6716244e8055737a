// Stand-in for the native NES emulator core (not rebuilt). It records what the program tells it in
// public static fields that runs and tests read, keeps the cheat slots, and does the file work the
// program expects of the core: save-state slots, their pictures, and screenshots.
package com.elreto.fceux;

import com.norvinor.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class GL2JNILib {

    /** One cheat slot as addCheat2 received it. */
    public static class Cheat {
        public final String name;
        public final String address;
        public final String value;
        public final String type;
        public final int isEncry;
        public boolean enabled;

        Cheat(String name, String address, String value, String type, int isEncry) {
            this.name = name;
            this.address = address;
            this.value = value;
            this.type = type;
            this.isEncry = isEncry;
        }
    }

    /** Every call in order, e.g. "buttonDown 11", "rockerUp", "setPause true", "saveState 0". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The cheat slots; a new one goes to index 0, disabled. */
    public static final List<Cheat> cheats = Collections.synchronizedList(new ArrayList<Cheat>());
    /** The game GL2JNIView was given (MainActivity.gamePath). */
    public static volatile String romPath = "";

    /** Forgets everything recorded (for tests). */
    public static void clear() {
        calls.clear();
        cheats.clear();
        romPath = "";
    }

    public static void buttonDown(int code) {
        calls.add("buttonDown " + code);
    }

    public static void buttonUp(int code) {
        calls.add("buttonUp " + code);
    }

    public static void rockerDown(int direction) {
        calls.add("rockerDown " + direction);
    }

    public static void rockerUp() {
        calls.add("rockerUp");
    }

    public static void setPause(boolean pause) {
        calls.add("setPause " + pause);
    }

    public static void soundEnable(boolean enable) {
        calls.add("soundEnable " + enable);
    }

    public static void setVideoMode(int mode) {
        calls.add("setVideoMode " + mode);
    }

    public static void reset() {
        calls.add("reset");
    }

    /** Returns 1 when the address is hex and the value is one or two hex digits, else 0. */
    public static int addCheat2(String name, String address, String value, String type, int isEncry) {
        calls.add("addCheat2 " + name + " " + address + " " + value + " " + type + " " + isEncry);
        if (address == null || !address.matches("[0-9A-Fa-f]+")
                || value == null || !value.matches("[0-9A-Fa-f]{1,2}")) {
            return 0;
        }
        cheats.add(0, new Cheat(name, address, value, type, isEncry));
        return 1;
    }

    /** Returns 1, or 0 when there is no such slot. */
    public static int setCheatEnabled(int index, int enabled) {
        calls.add("setCheatEnabled " + index + " " + enabled);
        synchronized (cheats) {
            if (index < 0 || index >= cheats.size()) {
                return 0;
            }
            cheats.get(index).enabled = enabled != 0;
        }
        return 1;
    }

    /** Later slots move down by one. */
    public static void deleteCheat(int index) {
        calls.add("deleteCheat " + index);
        synchronized (cheats) {
            if (index >= 0 && index < cheats.size()) {
                cheats.remove(index);
            }
        }
    }

    /** Writes "<data dir>/<rom file name>.fcN" and its picture "<data dir>/<rom file name>_N.png". */
    public static void saveState(String slot) {
        calls.add("saveState " + slot);
        String base = slotBase();
        if (base == null) {
            return;
        }
        try {
            // The slot file holds only the ROM path and slot number, not an emulator state, and
            // loadState only checks that it can be read.
            Files.write(new File(base + ".fc" + slot).toPath(),
                    (romPath + "\n" + slot + "\n").getBytes(StandardCharsets.UTF_8));
            writePng(new File(base + "_" + slot + ".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads slot N; a missing slot is recorded as "loadState N missing". */
    public static void loadState(String slot) {
        String base = slotBase();
        if (base != null) {
            try {
                Files.readAllBytes(new File(base + ".fc" + slot).toPath());
                calls.add("loadState " + slot);
                return;
            } catch (IOException e) {
                // a missing slot is recorded below
            }
        }
        calls.add("loadState " + slot + " missing");
    }

    /** Writes a PNG at the path, creating its directory. */
    public static void snap(String path) {
        calls.add("snap " + path);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            writePng(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String slotBase() {
        String rom = romPath;
        if (rom == null || rom.isEmpty()) {
            return null;
        }
        return StoragePaths.getDataDirectory() + "/" + rom.substring(rom.lastIndexOf('/') + 1);
    }

    /** A 64x60 dark grey picture, a quarter of the NES screen. */
    private static void writePng(File file) throws IOException {
        // Every screenshot or slot picture is this same grey image, never a frame of the game.
        int width = 64;
        int height = 60;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width * 3; x++) {
                deflater.write(0x40);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            writeChunk(out, "IHDR", header.toByteArray());
            writeChunk(out, "IDAT", pixels.toByteArray());
            writeChunk(out, "IEND", new byte[0]);
        }
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
