package app.zip;

import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException;

/**
 * Thrown for an entry the reader cannot read: encrypted, or neither stored nor deflated.
 */
public class ZipEntryException extends UnsupportedZipFeatureException {

	public enum ErrorKind {
		ENCRYPTED, UNSUPPORTED_METHOD
	}

	public ZipEntryException(ErrorKind kind, ZipEntry entry) {
		super(kind == ErrorKind.ENCRYPTED ? Feature.ENCRYPTION : Feature.METHOD, entry.entry);
	}
}
