package app.zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The zip file, read by Commons Compress with the given encoding for entry names (e.g. "GBK").
 */
public class v implements Closeable {

	private final ZipFile zipFile;

	public v(String path, String encoding) throws IOException {
		zipFile = ZipFile.builder().setFile(path).setCharset(encoding).get();
	}

	/** The entries in the order of the central directory. */
	public Enumeration<? extends t> b() {
		List<t> entries = new ArrayList<t>();
		for (ZipArchiveEntry entry : Collections.list(zipFile.getEntries())) {
			entries.add(new t(entry));
		}
		return Collections.enumeration(entries);
	}

	public InputStream a(t entry) throws IOException {
		return zipFile.getInputStream(entry.entry);
	}

	/** Closes the file. */
	public void a() throws IOException {
		zipFile.close();
	}

	@Override
	public void close() throws IOException {
		a();
	}
}
