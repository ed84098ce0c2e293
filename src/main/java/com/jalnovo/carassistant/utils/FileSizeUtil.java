/*
 * Converts between bytes and hex text. getImageBinary reads a whole file into memory and passes
 * the bytes to byte2hex, which writes two lowercase hex digits per byte; hex2byte reverses that
 * pairing. hex2byte and getImageBinary return null on bad input or a failed read instead of
 * throwing.
 */
package com.jalnovo.carassistant.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileSizeUtil {

    /**
     * 将字符串转位Byte
     *
     * @param hexString
     * @return byte
     */
    public static byte[] hex2byte(String hexString) {
        if (hexString == null)
            return null;
        hexString = hexString.trim();
        final int len = hexString.length();
        // Empty or odd-length text is rejected because every byte needs exactly two digits.
        if (len == 0 || len % 2 == 1)
            return null;
        final byte[] b = new byte[len / 2];
        try {
            // Example: "0aFF" splits into "0a", which decodes to 10, and "FF", which decodes to
            // 255 and wraps to -1 in the byte cast. A pair that is not hex makes Integer.decode
            // throw, and the catch returns null.
            for (int i = 0; i < hexString.length(); i += 2) {
                // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
                b[(int) Math.floor(i / 2)] = (byte) Integer.decode("0X" +
                        hexString.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据图片路径读取文件并转为16进制字符串
     */
    public static String getImageBinary(String img_path) {
        // If reading fails, data stays null and null is returned, as hex2byte does for bad input.
        byte[] data = null;
        FileInputStream in = null;
        try {
            File file = new File(img_path);
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            // The file is copied in 1000-byte chunks into a growing buffer, so memory use grows
            // with the size of the file.
            byte[] b = new byte[1000];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.close();
            data = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        return data == null ? null : byte2hex(data);
    }


    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" and not a
            // sign-extended "ffffffff". Values under 16 give one digit and are padded below, so 10
            // becomes "0a".
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append("0" + tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

}
