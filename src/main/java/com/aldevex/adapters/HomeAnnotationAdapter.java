/*
 * Reads one JSON object into a HomeAnnotation through Gson's streaming reader. Each JSON key is
 * renamed through the annotation's field-name map and then turned into a PropertyField. Each value
 * is typed by its JSON token and then routed: latitude and longitude wait in locals until the
 * object ends and become one Coordinate, the two open-house lists have their own setters, other
 * mapped fields go to setField, and unmapped keys are only logged. Writing produces no output.
 */
package com.aldevex.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.search.PropertyField;
import com.aldevex.util.NumberConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import timber.log.Timber;

public class HomeAnnotationAdapter extends TypeAdapter<HomeAnnotation> {

  @Override
  public void write(JsonWriter out, HomeAnnotation value) throws IOException {
    // home annotations are only read, never written
  }

  /**
   * This method is public and non-final, so a subclass can override it to supply a different
   * HomeAnnotation; read calls it first to get the instance it fills.
   */
  public HomeAnnotation createAnnotation() {
    return new HomeAnnotation();
  }
  @Override
  public HomeAnnotation read(JsonReader reader) throws IOException {
    HomeAnnotation ha = createAnnotation();
    Map<String, String> nameMap = HomeAnnotation.getFieldNameMap();
    JsonToken token;
    String key, removedName;
    PropertyField field;
    Object value;
    // Both start at 0, so a record without coordinates still gets Coordinate(0, 0) at the end.
    Double latitude = 0d;
    Double longitude = 0d;

    reader.beginObject();
    while (reader.hasNext()) {
      value = null;
      // Reset on every entry so that, if nextName fails, a name from the previous entry is never
      // reused.
      removedName = "";
      try {
        key = reader.nextName();
        removedName = key;
      } catch (IllegalStateException ise) {
        // the name stays empty
      }
      token = reader.peek();
      // The mapped name replaces the raw JSON name; when the map has no entry, key becomes null
      // and the value is only logged below.
      key = nameMap.get(removedName);
      field = PropertyField.fromString(key);
      switch (token) {
        case NUMBER:
          // BATHROOMS and EXTRA_FIELD numbers are read as their text; all other numbers are read
          // as doubles.
          if (field == PropertyField.BATHROOMS ||
              field == PropertyField.EXTRA_FIELD)
            value = reader.nextString();
          else
            value = reader.nextDouble();
          break;
        case BOOLEAN:
          value = reader.nextBoolean();
          break;
        case STRING:
          value = reader.nextString();
          break;
        case BEGIN_ARRAY:
          value = new ArrayList<String>();
          reader.beginArray();
          // Each element is read with nextString, which also accepts numbers as their text; a
          // nested array or object inside the list would make it throw IllegalStateException.
          while(reader.hasNext() && reader.peek() != JsonToken.END_ARRAY)
            ((ArrayList<String>) value).add(reader.nextString());
          reader.endArray();
          break;
        case NULL:
          // null values will be skipped
          reader.nextNull();
          break;
        default:
          reader.skipValue();
          break;
      }
      // Null and skipped values leave value null, so they reach no setter and are not logged.
      if (value != null) {
        if(key != null) {
          switch(field) {
            case LATITUDE:
              latitude = NumberConverter.toDouble(value);
              break;
            case LONGITUDE:
              longitude = NumberConverter.toDouble(value);
              break;
            case OPEN_HOUSE_DATES:
              if(value instanceof ArrayList)
                ha.setOpenHouseDates((ArrayList)value);
              break;
            case BROKER_OPEN_HOUSE_DATES:
              if(value instanceof ArrayList)
                ha.setBrokerOpenHouseDates((ArrayList)value);
              break;
            default:
              ha.setField(field, key, value);
          }
        }
        else
          logIgnoredField(ha, token, removedName, value);
      }
    }
    reader.endObject();
    // The Coordinate is built once, after the whole object is read, so latitude and longitude may
    // come in either order; a missing one stays 0.
    ha.setCoordinate(new Coordinate(latitude, longitude));
    return ha;
  }

  public void logIgnoredField(HomeAnnotation ha, JsonToken token, String key, Object value) throws IOException {
    Timber.d("ignoring " + key + "=" + value.toString());
  }
}
