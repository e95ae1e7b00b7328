/*
 * Validates downloaded tile images by parsing JPEG headers directly from a byte array. GetJpegSize
 * walks the marker segments to the first baseline or progressive frame header. VerifyImageData
 * uses it to accept only data larger than 10000 bytes whose parsed dimensions equal the provider's
 * tile size.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class ImageFormatHelper {
    /**
     * Reads two bytes as a big-endian 16-bit value; e.g. 0x05 0x00 gives 1280. Masking with 0xff
     * stops sign extension of bytes above 0x7F.
     */
    static short readShort( byte[] data, int pos ) {
        int b1 = data[pos] & 0xff;
        int b2 = data[pos + 1] & 0xff;
        return (short) ((b1 << 8) | b2);
    }

    /**
     * Returns true and fills size only when the data starts with the SOI marker, the first segment
     * is a JFIF APP0, and a 0xFFC0 or 0xFFC2 frame header is reached. Any other first segment ends
     * the scan with false.
     */
    static boolean GetJpegSize ( byte[] data, int totalbytes, SizeD size ) {

        int segtype, segsize, pos = 0;
        boolean jfifread = false, goodread;

        // Check 0xFFD8 SOI tag
        if ( pos < totalbytes - 2 && data[pos++] == (byte) 0xFF && data[pos++] == (byte) 0xD8 ) {

            while ( pos < totalbytes - 2 ) {

                goodread = false;

                segtype = readShort(data, pos);
                pos += 2;
                if ( !(pos < totalbytes - 2) ) {
                    break;
                }

                // The length includes its own two bytes, hence the later advance by segsize − 2.
                // For example, a length of 16 moves pos 14 bytes past the length field, onto the
                // next marker.
                segsize = readShort(data, pos) & 0xFFFF;
                pos += 2;
                if ( segtype == (short) 0xFFE0 && jfifread == false ) {

                    // Checks for valid 'JFIF' segment
                    if ( pos < (totalbytes) - 5 &&
                         data[pos + 0] == 'J' &&
                         data[pos + 1] == 'F' &&
                         data[pos + 2] == 'I' &&
                         data[pos + 3] == 'F' &&
                         data[pos + 4] == 0 ) {

                        jfifread = true;
                        goodread = true;

                    }

                } else if ( segtype != (short) 0xFFE0 && jfifread ) {

                    if ( segtype == (short) 0xFFC0 || segtype == (short) 0xFFC2 ) {
                        // Offset 0 of the frame header body is the precision byte, so the two
                        // shorts after it are read into width and height.
                        size.width = readShort(data, pos + 1);
                        size.height = readShort(data, pos + 3);
                        return true;
                    }

                    goodread = true;

                }

                if ( !goodread ) {
                    break;
                }

                pos += segsize - 2;

            }

        }

        return false;

    }

    /**
     * Always resets data_size to zero first. It is filled whenever a frame header is found, even
     * when a size mismatch then returns false. The size must equal getTileSize() in both
     * dimensions, e.g. 1280×1280 for Google.
     */
    static boolean VerifyImageData ( byte[] data, TileProviderContext context, SizeD data_size ) {

        int check_size = data != null ? data.length : 0;

        data_size.width = 0;
        data_size.height = 0;

        if ( data != null && check_size > 10000 ) {
            SizeD check = new SizeD(0, 0);
            boolean is_good = GetJpegSize(data, check_size, check);
            if ( is_good ) {
                data_size.width = check.width;
                data_size.height = check.height;

                if ( data_size.width != context.getTileSize() || data_size.height != context.getTileSize() ) {
                    return false;
                }

                return true;
            }
        }

        return false;

    }
}
