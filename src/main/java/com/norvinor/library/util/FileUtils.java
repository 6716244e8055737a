/*
 * Static file helpers: reading a whole file as bytes or text, writing text after creating the file
 * and its parent folders, unpacking one entry of a zip archive next to it, and deep-copying
 * serializable objects. String paths go through toFile, which turns blank paths into null. Each
 * entry point then reports failure with null or false instead of throwing. Errors are only logged
 * with printStackTrace, and extractFirstEntry reports them by returning the archive path it was
 * given.
 */
package com.norvinor.library.util;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public class FileUtils {

    /**
     * Equal to 524288 bytes; readBytes uses it both as the BufferedInputStream size and as its
     * read chunk.
     */
    private static int bufferSize = 1024 * 512;

    /**
     * Passing a null charset makes readText decode with the platform default.
     */
    public static String readText(String path) {
        return readText(toFile(path), null);
    }

    /**
     * Replaces any existing content. Returns false for a blank path or null text.
     */
    public static boolean writeText(String path, String text) {
        return writeFile(toFile(path), text, false);
    }

    /**
     * Returns null for a null or missing file, or when opening or reading fails. Otherwise it
     * returns the whole content in memory, so memory use grows with file size.
     */
    public static byte[] readBytes(File file) {
        if (!fileExists(file)) {
            return null;
        }
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file), bufferSize);
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[bufferSize];
                int readSize;
                while ((readSize = input.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, readSize);
                }
                // The finally block below still closes both streams before this array reaches the
                // caller.
                return output.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or blank charset name falls back to the platform default. An unknown charset yields
     * "" rather than null, so a caller can tell a read failure (null) from a bad charset name
     * ("").
     */
    public static String readText(File file, String charsetName) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        String result;
        if (isBlank(charsetName)) {
            result = new String(bytes);
        } else {
            try {
                result = new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    private static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Succeeds when the path is already a regular file, or when it was created along with any
     * missing parent folders. An existing directory at the path gives false. So does a bare
     * relative name, because its parent is null.
     */
    private static boolean createFileIfAbsent(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(File file, String content, boolean append) {
        if (file == null || content == null) {
            return false;
        }
        if (!createFileIfAbsent(file)) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            try {
                writer = new BufferedWriter(new FileWriter(file, append));
                writer.write(content);
                // The finally block still runs after this return and closes the writer, which
                // pushes the buffered text to the file.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // Unpacks the first non-.txt file of the archive next to it; returns the archive path if none was found
    public static String extractFirstEntry(String zippedPath) {
        // Entry names are decoded as GBK, so that charset also decides the file names written to
        // disk.
        try (ZipFile zipFile = ZipFile.builder().setFile(zippedPath).setCharset("GBK").get()) {
            File archive = new File(zippedPath);
            Enumeration<ZipArchiveEntry> zList = zipFile.getEntries();
            while (zList.hasMoreElements()) {
                ZipArchiveEntry ze = zList.nextElement();
                if (!ze.isDirectory()) {
                    String fileName = ze.getName();
                    // Text entries are skipped, so an archive holding only .txt files falls
                    // through to returning zippedPath.
                    if (fileName.endsWith(".txt")) {
                        continue;
                    }
                    File file = new File(archive.getParent(), fileName);
                    // Entries whose canonical path would leave the archive's folder, such as
                    // "../x.bin", are skipped rather than written.
                    if (!isInsideDirectory(archive.getAbsoluteFile().getParentFile(), file)) {
                        continue;
                    }
                    // Only the first qualifying entry is ever handled; its path is returned
                    // whether it already existed or was just written.
                    if (file.exists()) {
                        return file.getAbsolutePath();
                    }
                    // No parent folders are created here, so an entry inside a folder that does
                    // not exist yet makes createNewFile throw, and the method returns zippedPath.
                    file.createNewFile();
                    try (InputStream zi = new BufferedInputStream(zipFile.getInputStream(ze));
                         FileOutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len = zi.read(buffer);
                        while (-1 != len) {
                            output.write(buffer, 0, len);
                            len = zi.read(buffer);
                        }
                    } catch (IOException e) {
                        // A partial file would pass the exists check above on the next call.
                        file.delete();
                        throw e;
                    }
                    return file.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also the result after any IOException, so the return value alone does not distinguish
        // "nothing extracted" from failure.
        return zippedPath;
    }

    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix check. Appending
     * the separator keeps a sibling such as "/data/app2" from matching the base "/data/app".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        if (directory == null) {
            return false;
        }
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * True when the folder exists or was just created; a regular file at that path gives false.
     */
    private static boolean ensureDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        if (directory.exists()) {
            return directory.isDirectory();
        }
        return directory.mkdirs();
    }

    /**
     * Null, empty and whitespace-only strings such as " \t" all count as blank.
     */
    private static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        int length = value.length();
        for (int index = 0; index < length; ++index) {
            if (!Character.isWhitespace(value.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    // Deep copy through a serialization round trip
    public static <T extends Serializable> T deepCopy(T object) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream outputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream inputStream = null;
        // Stays null if writing or reading fails, for example when some object in the graph is not
        // serializable, so callers get null instead of an exception.
        T result = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(object);

            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            inputStream = new ObjectInputStream(byteArrayInputStream);
            result = (T) inputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
