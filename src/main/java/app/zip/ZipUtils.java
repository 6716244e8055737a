package app.zip;

import org.apache.commons.compress.archivers.zip.AbstractUnicodeExtraField;
import org.apache.commons.compress.archivers.zip.UnicodeCommentExtraField;
import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipEncodingHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.zip.CRC32;

/**
 * Helpers shared by the zip reader: DOS timestamp decoding, Unicode name and comment recovery, and
 * the check that rejects entries it cannot read.
 */
public abstract class ZipUtils {



	static {
		NativeLoader.load(8448L);
	}


	/**
	 * Uses the default time zone. Calendar is lenient, so an out-of-range field such as month 0
	 * rolls over instead of throwing. Example: a seconds field of 5 gives second 10.
	 */
	public static long dosDateToMillis(long dosDate) {
		// DOS packed fields: year since 1980, month, day, hour, minute, seconds / 2
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, (int) ((dosDate >> 25 & 0x7f) + 1980));
		// The DOS month is 1-based and Calendar.MONTH is 0-based, hence the -1.
		cal.set(Calendar.MONTH, (int) ((dosDate >> 21 & 0x0f) - 1));
		cal.set(Calendar.DATE, (int) (dosDate >> 16 & 0x1f));
		cal.set(Calendar.HOUR_OF_DAY, (int) (dosDate >> 11 & 0x1f));
		cal.set(Calendar.MINUTE, (int) (dosDate >> 5 & 0x3f));
		cal.set(Calendar.SECOND, (int) (dosDate << 1 & 0x3e));
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime().getTime();
	}

	private static boolean isUnencrypted(ZipEntry entry) {
		return !entry.getGeneralPurposeBit().usesEncryption();
	}

	private static boolean isStoredOrDeflated(ZipEntry entry) {
		return entry.getMethod() == ZipArchiveEntry.STORED || entry.getMethod() == ZipArchiveEntry.DEFLATED;
	}

	/**
	 * The Unicode extra field is used only when its CRC matches the raw header bytes, so an extra
	 * field left stale after the name was rewritten is ignored.
	 */
	static void applyNameAndComment(ZipEntry entry, byte[] rawName, byte[] rawComment) {
		// using unicode path extra or unicode comment extra data if they are available.

		UnicodePathExtraField nameExtra = (UnicodePathExtraField) entry.getExtraField(UnicodePathExtraField.UPATH_ID);
		String name = entry.getName();
		String uniName = unicodeNameOrNull(nameExtra, rawName);
		if (uniName != null && !name.equals(uniName)) {
			entry.setName(uniName);
		}

		// An empty or absent raw comment leaves the entry's comment untouched.
		if (rawComment != null && rawComment.length > 0) {
			UnicodeCommentExtraField commentExtra = (UnicodeCommentExtraField) entry.getExtraField(UnicodeCommentExtraField.UCOM_ID);
			String comment = unicodeNameOrNull(commentExtra, rawComment);
			if (comment != null) {
				entry.setComment(comment);
			}
		}
	}

	/**
	 * Returns null when the field is absent, the CRC differs, or decoding fails, so the caller
	 * keeps the existing value.
	 */
	private static String unicodeNameOrNull(AbstractUnicodeExtraField nameOrCommentFileField, byte[] nameOrCommentBytes) {
		if (nameOrCommentFileField != null) {
			CRC32 crc32 = new CRC32();
			crc32.update(nameOrCommentBytes);
			if (crc32.getValue() == nameOrCommentFileField.getNameCRC32()) {
				try {
					return ZipEncodingHelper.getZipEncoding("UTF-8").decode(nameOrCommentFileField.getUnicodeName());
				} catch (IOException ex) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Clones the whole contents of the byte array and returns a copy of it.
	 * 
	 * @param bytes The bytes to be copied.
	 * @return A copy of {@code bytes} or {@code null} if {@code null}.
	 */
	static byte[] cloneBytes(byte[] bytes) {
		if (bytes != null) {
			byte[] newBytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, newBytes, 0, newBytes.length);
			return newBytes;
		} else {
			return null;
		}
	}

	/**
	 * Check if an entry is supported or not.
	 * 
	 * @param entry The {@link ZipEntry}.
	 * @throws UnsupportedZipFeatureException If an entry is unsupported.
	 */
	static void checkSupported(ZipEntry entry) throws UnsupportedZipFeatureException {
		// Encryption is checked first, so an encrypted entry with an unsupported method reports
		// ENCRYPTION.
		if (! isUnencrypted(entry)) {
			throw new UnsupportedZipFeatureException(UnsupportedZipFeatureException.Feature.ENCRYPTION, entry);
		} else if (! isStoredOrDeflated(entry)) {
			throw new UnsupportedZipFeatureException(UnsupportedZipFeatureException.Feature.METHOD, entry);
		}
	}

}
