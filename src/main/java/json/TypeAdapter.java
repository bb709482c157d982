/*
 * Base for converters between objects and JSON streams. Subclasses supply read and write, nullSafe
 * wraps them so JSON null and Java null pass through, and toJsonTree runs write against an
 * in-memory JsonTreeWriter to build a JsonElement.
 */
package json;

import app.json.JsonTreeWriter;
import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;

import java.io.IOException;

public abstract class TypeAdapter {
    public final TypeAdapter nullSafe() {
        return new TypeAdapter() {
            @Override
            public Object read(JsonReader in) {
                // The NULL token is consumed before null is returned, so the reader moves past it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(in);
            }

            @Override
            public void write(JsonWriter out, Object value) {
                if (value == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, value);
                }
            }
        };
    }

    public abstract Object read(JsonReader in);

    public final JsonElement toJsonTree(Object value) {
        try {
            // write()가 IOException을 선언하지 않으므로 catch 절이 컴파일되도록 둔 구문
            if (false) {
                throw (IOException) null;
            }
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            // Checked I/O failures come out as the unchecked JsonIOException.
            throw new JsonIOException(e);
        }
    }

    public abstract void write(JsonWriter out, Object value);
}
