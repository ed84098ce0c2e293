/*
 * Reads a whole InputStream as text into one trimmed string, with the line breaks removed.
 */
package com.jalnovo.carassistant.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringParser {

    // 利用IO流解析受到的数据
    public static String parse(InputStream is) {

        // Bytes are decoded with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(is));

        // 定义字符缓冲区
        StringBuffer stringBuffer = new StringBuffer();

        String line;

        try {

            // Lines are joined with no separator, so "a\nb" becomes "ab"; a read error stops the
            // loop, and whatever was gathered is still returned.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The stream is closed here in every case, so callers must not reuse it.
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return stringBuffer.toString().trim();

    }

}
