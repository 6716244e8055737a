/*
 * Overrides setName as a public method that passes the name straight to ZipArchiveEntry, so code
 * outside the class can rename an entry.
 */
package app.zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * A Commons Compress zip entry whose name can be replaced, e.g. by the Unicode one.
 */
public class ZipEntry extends ZipArchiveEntry {

	@Override
	public void setName(String name) {
		super.setName(name);
	}
}
