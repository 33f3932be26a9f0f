/*
 * Holds a Gson TypeAdapter for Number fields. A JSON null, an empty string or the text null reads
 * as null, and any other value reads as an Integer parsed from its string form. Writing passes the
 * number straight to the JsonWriter.
 */
package com.beltaza.rck.data;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullableIntegerAdapter {

    public static TypeAdapter<Number> NullableIntegerTypeAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // nextString also accepts numeric tokens, so both 5 and "5" give 5, while "5.5" or
                // "abc" fail in parseInt and come out as JsonSyntaxException.
                String result = in.nextString();
                if ("".equals(result) || "null".equals(result)) {
                    return null;
                }
                return Integer.parseInt(result);
            } catch (Exception e) {
                throw new JsonSyntaxException(e);
            }
        }
    };
}
