package app.zip;

import org.apache.commons.compress.archivers.zip.ZipEncoding;
import org.apache.commons.compress.archivers.zip.ZipEncodingHelper;

/**
 * Text encodings of the zip reader.
 */
public class TextCodec {

	/** UTF-8, the encoding of the Unicode extra fields. */
	public static final ZipEncoding decoder = ZipEncodingHelper.getZipEncoding("UTF-8");
}
