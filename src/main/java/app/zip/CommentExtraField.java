package app.zip;

import org.apache.commons.compress.archivers.zip.UnicodeCommentExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

/**
 * The Unicode comment extra field (0x6375).
 */
public class CommentExtraField extends UnicodePathExtra {

	public static final ZipShort HEADER_ID = UnicodeCommentExtraField.UCOM_ID;

	CommentExtraField(UnicodeCommentExtraField field) {
		super(field);
	}
}
