package app.zip;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

/**
 * The Unicode path extra field (0x7075).
 */
public class NameExtraField extends UnicodePathExtra {

	public static final ZipShort HEADER_ID = UnicodePathExtraField.UPATH_ID;

	NameExtraField(UnicodePathExtraField field) {
		super(field);
	}
}
