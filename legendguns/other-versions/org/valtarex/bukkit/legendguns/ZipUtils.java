package org.valtarex.bukkit.legendguns;

import java.io.IOException;
import java.util.Calendar;
import java.util.zip.CRC32;

/**
 * Static helpers for ZIP entry fields. The class is abstract, so it is never instantiated
 * directly.
 */
public abstract class ZipUtils {

  private static final byte[] DEFAULT_DOS_TIME = ByteConverter.longToBytes(8448);

  /**
   * Encodes unix time to DOS time and writes it into the array.
   * ZIP uses DOS time format.
   *
   * @param calendar the calendar used for the conversion.
   * @param unixTime milliseconds to convert
   * @param buf      byte arrays is modified as a result of this call
   * @param offset   ignored; the time is always written at index 12
   */
  static void writeDosTime(Calendar calendar, long unixTime, byte[] buf, int offset) {
    // This changes the caller's calendar. Its time zone decides the year, month and hour that get
    // encoded.
    calendar.setTimeInMillis(unixTime);
    int year = calendar.get(Calendar.YEAR);
    // The DOS year field counts from 1980, so earlier times cannot be encoded and the fixed
    // default is written instead.
    if (year < 1980) {
      System.arraycopy(DEFAULT_DOS_TIME, 0, buf, 12, DEFAULT_DOS_TIME.length);
      return;
    }
    // DOS time stores seconds halved. Example: 2001-03-04 05:06:08 packs as 21<<25 | 3<<21 | 4<<16
    // | 5<<11 | 6<<5 | 4.
    long dosTime =
        (year - 1980 << 25 |
            (calendar.get(Calendar.MONTH) + 1) << 21 |
            (calendar.get(Calendar.DAY_OF_MONTH)) << 16 |
            (calendar.get(Calendar.HOUR_OF_DAY)) << 11 |
            (calendar.get(Calendar.MINUTE)) << 5 |
            (calendar.get(Calendar.SECOND)) >> 1);
    ByteConverter.writeLongLittleEndian(dosTime, buf, 12);
  }

  /**
   * Reverses byte[].
   *
   * @param array byte array.
   * @return inplace modified input array.
   */
  public static byte[] reverseBytes(byte[] array) {
    // Index of the last element. On odd lengths the middle byte stays in place, and an empty array
    // is returned unchanged.
    int length = array.length - 1;
    for (int i = 0; i < array.length / 2; i++) {
      byte tmp = array[i];
      array[i] = array[length - i];
      array[length - i] = tmp;
    }
    return array;
  }

  /**
   * Converts byte to unsigned int.
   *
   * @param b the byte to convert (assuming it is a unsigned byte)
   * @return positive int value.
   */
  public static int toUnsignedInt(byte b) {
    if (b >= 0) {
      return b;
    } else {
      // Maps negative bytes into 128..255, e.g. -1 becomes 255.
      return ((int) b) + 256;
    }
  }

  /**
   * Converts an non-negative integer, that is smaller than 256, to byte.
   *
   * @param l non-negative integer smaller than 256
   * @return non-negative byte value
   */
  public static byte toByte(final int l) {
    if (l > 255 || l < 0) {
      throw new IllegalArgumentException("Can only convert non-negative integers between [0,255] to byte: [" + l + "]");
    }
    // Values 128..255 wrap to negative bytes, e.g. 200 becomes -56.
    if (l < 128) {
      return (byte) l;
    } else {
      int difference = l - 256;
      return (byte) difference;
    }
  }

  /**
   * Converts DOS time to java time (number of milliseconds since epoch).
   *
   * @param dosTime time in DOS format
   * @return Java time
   */
  public static long fromDosTime(long dosTime) {
    // Uses the default time zone. Fields not set below keep the current time's values.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, (int) ((dosTime >> 25) & 0x7f) + 1980);
    cal.set(Calendar.MONTH, (int) ((dosTime >> 21) & 0x0f) - 1);
    cal.set(Calendar.DATE, (int) (dosTime >> 16) & 0x1f);
    cal.set(Calendar.HOUR_OF_DAY, (int) (dosTime >> 11) & 0x1f);
    cal.set(Calendar.MINUTE, (int) (dosTime >> 5) & 0x3f);
    // Seconds were stored halved, so doubling restores them, e.g. field 4 gives 8. Odd seconds
    // never come back.
    cal.set(Calendar.SECOND, (int) (dosTime << 1) & 0x3e);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime().getTime();
  }

  /**
   * Restores file or directory name, if the ZipEntry had it's name in
   * extra field fully encoded with Unicode.
   *
   * @param entry entry to be checked. If it's name has Unicode encoding in extra field,
   *              then the name is changed to Unicode-variant.
   * @param nameBytes The name as byte array, as it appears in central directory
   *                  entry or local header of ZIP.
   * @param commentBytes not used.
   */
  static void restoreEntryName(ZipEntry entry, byte[] nameBytes, byte[] commentBytes) {
    // When the entry has no Unicode path field this is null, and the name is left alone.
    ExtraFieldType extraType = (ExtraFieldType) entry.getExtraField(ExtraFieldType.UNICODE_PATH);
    String rawname = entry.getName();
    String name = findNameByCrc(extraType, nameBytes);
    // The entry is renamed only when the decoded name exists and differs.
    if(name != null && !rawname.equals(name)) {
      entry.setName(name);
    }

  }

  /**
   * Checks if the name in entry has to be overwritten with name from extra data
   * (this data field contains unicode representation of the name).
   *
   * @param field        UnicodeExtraField from entry
   * @param nameBytes    the raw bytes of the name, whose CRC is checked
   * @return file name or null (if the field had a wrong CRC or could not be decoded)
   */
  private static String findNameByCrc(NameRecord field, byte[] nameBytes) {
    if(field != null) {
      CRC32 crc32 = new CRC32();
      crc32.update(nameBytes);
      long realCrc = crc32.getValue();
      // The stored CRC must match the raw name bytes. Otherwise the Unicode name belongs to a
      // different name and is ignored.
      if(realCrc == field.crc) {
        try {
          NameDecoder decoder = NameDecoderHolder.INSTANCE;
          // The decoder gets a copy, so it cannot alter the bytes kept in the field.
          return decoder.decode(cloneBytes(field.nameBytes));
        }
        catch(IOException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Null gives null. Otherwise this is a new array with the same contents.
   */
  static byte[] cloneBytes(byte[] arr) {
    if(arr != null) {
      byte[] clone = new byte[arr.length];
      System.arraycopy(arr, 0, clone, 0, clone.length);
      return clone;
    }
    else {
      return null;
    }
  }

  /**
   * Verifies current ZipEntry to be valid.
   * We do not support ZIP files with encryption and some exotic compression methods.
   *
   * @param ze Entry to be verified.
   * @throws ZipEntryException in case the entry is invalid.
   */
  static void verifyEntry(ZipEntry ze) throws ZipEntryException {

    // Check entry for supported features
    if (ze.encryptionHeader.encrypted) {
      throw new ZipEntryException(ZipEntryException.Reason.ENCRYPTED, ze);
    }

    // 0 = stored, 8 = deflated
    boolean isStored = ze.getMethod() == 0;
    boolean isShrunk = ze.getMethod() == CompressionMethod.UNSHRINKING.getCode();
    boolean isImploded = ze.getMethod() == CompressionMethod.IMPLODING.getCode();
    boolean isDeflated = ze.getMethod() == 8;
    boolean isBzip2 = ze.getMethod() == CompressionMethod.BZIP2.getCode();
    // Only these five compression methods pass.
    boolean isAcceptableCompressionMethod = isStored || isShrunk || isImploded || isDeflated || isBzip2;

    if (!isAcceptableCompressionMethod) {
      // This separates codes with no known method from known but unsupported methods.
      CompressionMethod m = CompressionMethod.getMethodByCode(ze.getMethod());
      if (m == null) {
        throw new ZipEntryException(ZipEntryException.Reason.UNKNOWN_METHOD, ze);
      }
      else {
        throw new ZipEntryException(m, ze);
      }
    }
  }
}
