// Stand-in for the host: JsonReaderEx, a JSON reader over text (on gson's streaming reader) whose
// calls throw no checked exceptions (text that is no JSON, or ends early, gives a JsonParseException),
// and that can also give a name or null.
package org.jetbrains.io;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;

public final class JsonReaderEx implements Closeable {
  private final JsonReader myReader;

  public JsonReaderEx(@NotNull CharSequence text) {
    myReader = new JsonReader(new StringReader(text.toString()));
  }

  private interface Call<T> {
    T run() throws IOException;
  }

  private static <T> T call(@NotNull Call<T> call) {
    try {
      return call.run();
    }
    catch (IOException e) {
      throw new JsonParseException(e);
    }
  }

  public void setLenient(boolean lenient) {
    myReader.setLenient(lenient);
  }

  public @NotNull JsonToken peek() {
    return call(myReader::peek);
  }

  public boolean hasNext() {
    return call(myReader::hasNext);
  }

  public void beginObject() {
    call(() -> {
      myReader.beginObject();
      return null;
    });
  }

  public void endObject() {
    call(() -> {
      myReader.endObject();
      return null;
    });
  }

  /** The next property name, or null (consuming nothing) when the next token is not a name. */
  public @Nullable String nextNameOrNull() {
    return peek() == JsonToken.NAME ? call(myReader::nextName) : null;
  }

  public @NotNull String nextString() {
    return call(myReader::nextString);
  }

  public boolean nextBoolean() {
    return call(myReader::nextBoolean);
  }

  public void skipValue() {
    call(() -> {
      myReader.skipValue();
      return null;
    });
  }

  @Override
  public void close() {
    call(() -> {
      myReader.close();
      return null;
    });
  }
}
