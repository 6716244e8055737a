package app.zip;

import org.apache.commons.compress.archivers.zip.AbstractUnicodeExtraField;

/**
 * A Unicode name or comment extra field: the CRC-32 of the raw header bytes and the UTF-8 text.
 */
public abstract class UnicodePathExtra {

	private final AbstractUnicodeExtraField field;

	UnicodePathExtra(AbstractUnicodeExtraField field) {
		this.field = field;
	}

	public long getNameCrc() {
		return field.getNameCRC32();
	}

	public byte[] getUnicodeName() {
		return field.getUnicodeName();
	}
}
