package app.zip;

import org.apache.commons.compress.archivers.zip.GeneralPurposeBit;
import org.apache.commons.compress.archivers.zip.UnicodeCommentExtraField;
import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

/**
 * A zip entry over a Commons Compress entry. The name can be replaced, e.g. by the Unicode one.
 */
public class ZipEntry {

	final ZipArchiveEntry entry;
	private String name;

	ZipEntry(ZipArchiveEntry entry) {
		this.entry = entry;
		this.name = entry.getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setComment(String comment) {
		entry.setComment(comment);
	}

	public boolean isDirectory() {
		return name.endsWith("/");
	}

	public int getMethod() {
		return entry.getMethod();
	}

	public GeneralPurposeBit getGeneralPurposeFlag() {
		return entry.getGeneralPurposeBit();
	}

	/**
	 * The Unicode path or comment extra field with that header id, or null when the entry has none.
	 */
	public UnicodePathExtra getExtraField(ZipShort headerId) {
		ZipExtraField field = entry.getExtraField(headerId);
		if (field instanceof UnicodePathExtraField) {
			return new NameExtraField((UnicodePathExtraField) field);
		} else if (field instanceof UnicodeCommentExtraField) {
			return new CommentExtraField((UnicodeCommentExtraField) field);
		}
		return null;
	}
}
