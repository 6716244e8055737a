package app.zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * An entry of the zip file {@link v}; the same entry as {@link ZipEntry}.
 */
public class t extends ZipEntry {

	t(ZipArchiveEntry entry) {
		super(entry);
	}
}
