package com.velritec.fgsdk.module.pay.base64;

/**
 * Encodes and decodes Base64 data (RFC 2045).
 */
public final class Base64Coder {

    // Size of the decode table (ASCII range).
    private static final int ASCII_LIMIT = 128;
    // Number of characters in the Base64 alphabet.
    private static final int SIXTET_COUNT = 64;

    private static final int BITS_PER_TRIPLET = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_TWO_BYTES = 16;

    private static final int QUARTET_LENGTH = 4;

    /** 
     * Mask used to test the sign bit 
     */
    private static final int SIGN_BIT_MASK = 0xFFFFFF80;

    /**
     * Byte used to pad output.
     */
    private static char PAD = '=';

    // Decode table
    private static byte[] decodeTable = new byte[ASCII_LIMIT];

    // Encode table
    private static char[] encodeTable = new char[SIXTET_COUNT];

    // initialize the decode table
    static {
        int i;
        for (i = 0; i < ASCII_LIMIT; i++) {
            decodeTable[i] =  -1;
        }

        for (i = 'Z'; i >= 'A' ; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a' ; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0' ; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable[(byte) '+'] = 62;
        decodeTable[(byte) '/'] = 63;
    }

    // initialize the encode table
    static {
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Returns whether or not the <code>octect</code> is whitespace.
     *
     * @param octect The value to test
     * @return <code>true</code> if the value is a space, carriage return,
     *         line feed or tab, <code>false</code> otherwise.
     */
    private static boolean isWhitespace(final char octect) {
        return (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t');
    }

    /**
     * Returns whether or not the <code>octect</code> is equals to the pad.
     *
     * @param octect The value to test
     * @return <code>true</code> if the value is equals to the pad,
     *         <code>false</code> otherwise.
     */
    private static boolean isPad(final char octect) {
        return (octect == PAD);
    }

    /**
     * Returns whether or not the <code>octect</code> is in the base 64 alphabet.
     *
     * @param octect The value to test
     * @return <code>true</code> if the value is defined in the the base 64
     *         alphabet, <code>false</code> otherwise.
     */
    private static boolean isBase64Char(final char octect) {
        return (octect < ASCII_LIMIT && decodeTable[(byte)octect] != -1);
    }

    /**
     * Encodes binary data using the base64 algorithm but does
     * not chunk the output.
     *
     * @param binaryData binary data to encode
     * @return Base64 characters
     */
    public static String encode(final byte[] binaryData) {
        String base64String = null;
        if (binaryData == null) {
            base64String = null;
        } else {
            int lengthDataBits = binaryData.length * BITS_PER_BYTE;
            if (lengthDataBits == 0) {
                base64String = "";
            } else {
                int fewerThan24bits = lengthDataBits % BITS_PER_TRIPLET;
                int numberTriplets = lengthDataBits / BITS_PER_TRIPLET;
                int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
                char encodedData[] = new char[numberQuartet * QUARTET_LENGTH];

                byte k = 0;
                byte l = 0;
                byte b1 = 0;
                byte b2 = 0;
                byte b3 = 0;

                int encodedIndex = 0;
                int dataIndex = 0;
                int i = 0;


                for (i = 0; i < numberTriplets; i++) {

                    b1 = binaryData[dataIndex++];
                    b2 = binaryData[dataIndex++];
                    b3 = binaryData[dataIndex++];

                    l = (byte) (b2 & 0x0f);
                    k = (byte) (b1 & 0x03);

                    byte val1 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                    byte val2 = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
                    byte val3 = ((b3 & SIGN_BIT_MASK) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                    encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
                    encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
                }

                // form integral number of 6-bit groups
                if (fewerThan24bits == BITS_PER_BYTE) {
                    b1 = binaryData[dataIndex];
                    k = (byte) (b1 & 0x03);
                    byte val1 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[k << 4];
                    encodedData[encodedIndex++] = PAD;
                    encodedData[encodedIndex++] = PAD;
                } else if (fewerThan24bits == BITS_PER_TWO_BYTES) {
                    b1 = binaryData[dataIndex];
                    b2 = binaryData[dataIndex + 1];
                    l = (byte) (b2 & 0x0f);
                    k = (byte) (b1 & 0x03);

                    byte val1 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                    byte val2 = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

                    encodedData[encodedIndex++] = encodeTable[val1];
                    encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
                    encodedData[encodedIndex++] = encodeTable[l << 2];
                    encodedData[encodedIndex++] = PAD;
                }

                base64String = new String(encodedData);
            }
        }
        return base64String;
    }

    /**
     * Decodes Base64 data into octects.
     * Note: whitespace is ignored. Any other character outside the Base64
     * alphabet, a <code>'='</code> that is not at the end, or a number of
     * remaining characters that is not a multiple of 4 makes this method
     * return <code>null</code> to indicate an incorrect encoding.
     *
     * @param base64String String containing Base64 data
     * @return Array containing decoded data or <code>null</code>
     *         if the data was not encoded correctly.
     */
    public static byte[] decode(final String base64String) {
        byte[] decoded = null;
        if (base64String == null) {
            decoded = null;
        } else {
            char[] base64Data = base64String.toCharArray();
            // remove white spaces
            int len = removeWhitespace(base64Data);

            if (len % QUARTET_LENGTH != 0) {
                decoded = null;
            } else {
                int numberQuadruple = (len / QUARTET_LENGTH);
                if (numberQuadruple == 0) {
                    decoded = new byte[0];
                } else {
                    byte b1;
                    byte b2;
                    byte b3;
                    byte b4;

                    char d1;
                    char d2;
                    char d3;
                    char d4;

                    int i = 0;
                    int encodedIndex = 0;
                    int dataIndex = 0;
                    byte[] decodedData = new byte[numberQuadruple * 3];

                    for (; i < numberQuadruple - 1; i++) {
                        d1 = base64Data[dataIndex++];
                        d2 = base64Data[dataIndex++];
                        d3 = base64Data[dataIndex++];
                        d4 = base64Data[dataIndex++];
                        if (!isBase64Char(d1) || !isBase64Char(d2)
                            || !isBase64Char(d3) || !isBase64Char(d4)) {
                            decoded = null;
                            return decoded;
                        } else {

                            b1 = decodeTable[d1];
                            b2 = decodeTable[d2];
                            b3 = decodeTable[d3];
                            b4 = decodeTable[d4];

                            decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                            decodedData[encodedIndex++] =
                                (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                            decodedData[encodedIndex++] = (byte) ((b3 << 6) | b4);
                        }
                    }

                    // last quadruple, which may contain padding
                    decoded = decodedData;
                    d1 = base64Data[dataIndex++];
                    d2 = base64Data[dataIndex++];
                    if ( !isBase64Char(d1) || !isBase64Char(d2)) {
                        decoded = null;
                        return decoded;
                    }
                    b1 = decodeTable[d1];
                    b2 = decodeTable[d2];

                    d3 = base64Data[dataIndex++];
                    d4 = base64Data[dataIndex++];
                    if (!isBase64Char(d3) || !isBase64Char(d4)) {
                        // Check if they are PAD characters
                        if (isPad(d3) && isPad(d4)) {
                            if ((b2 & 0xf) != 0) {
                                // last 4 bits should be zero
                                decoded = null;
                                return decoded;
                            }
                            decoded = new byte[i * 3 + 1];
                            System.arraycopy(decodedData, 0, decoded, 0, i * 3);
                            decoded[encodedIndex] = (byte) ((b1 << 2) | (b2 >> 4));
                            return decoded;
                        } else if (!isPad(d3) && isPad(d4)) {
                            b3 = decodeTable[d3];
                            if ((b3 & 3) != 0) {
                                // last 2 bits should be zero
                                decoded = null;
                                return decoded;
                            }
                            decoded = new byte[i * 3 + 2];
                            System.arraycopy(decodedData, 0, decoded, 0, i * 3);
                            decoded[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                            decoded[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                            return decoded;
                        } else {
                            // invalid padding
                            decoded = null;
                            return decoded;
                        }
                    }
                    // no PAD e.g 3cQl
                    b3 = decodeTable[d3];
                    b4 = decodeTable[d4];
                    decoded = new byte[i * 3 + 3];
                    System.arraycopy(decodedData, 0, decoded, 0, i * 3);

                    decoded[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                    decoded[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                    decoded[encodedIndex++] = (byte) ((b3 << 6) | b4);

                }
            }
        }
        return decoded;
    }

    /**
     * Remove WhiteSpace from MIME containing encoded Base64 data.
     *
     * @param data  the byte array of base64 data (with WS)
     * @return      the new length
     */
    private static int removeWhitespace(final char[] data) {
        int newSize = 0;
        if (data == null) {
            newSize = 0;
        } else {
            int len = data.length;
            for (int i = 0; i < len; i++) {
                if (!isWhitespace(data[i])) {
                    data[newSize++] = data[i];
                }
            }
        }
        return newSize;
    }

}
