/*
 * StringConverter is a Retrofit converter that reads each response body into a String, joining the
 * lines with the platform line separator. It does not serialize request bodies.
 */
package com.ez08.net.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    public StringConverter() {
    }

    @Override
    public Object fromBody(TypedInput typedInput, Type type) {
        String text = null;
        try {
            text = fromStream(typedInput.in());
        } catch (IOException ignored) {/*NOP*/ }
        return text;
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Returns null for every object, so this converter cannot build request bodies.
        return null;
    }
        /**
         * Reads with the platform default charset. Each line gets a separator added, so "a\r\nb"
         * becomes "a" + sep + "b" + sep. An empty stream yields "".
         */
        public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }


}
