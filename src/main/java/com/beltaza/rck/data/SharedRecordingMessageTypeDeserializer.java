/*
 * A Gson deserializer that turns a bare JSON integer into a SharedRecordingMessageType through
 * fromId. It reads back the numeric form that SharedRecordingMessageTypeSerializer writes.
 */
package com.beltaza.rck.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beltaza.rck.model.sharedRecording.SharedRecordingMessageType;

import java.lang.reflect.Type;

public class SharedRecordingMessageTypeDeserializer
   implements JsonDeserializer<SharedRecordingMessageType>
{
   @Override
   public SharedRecordingMessageType deserialize ( JsonElement json, Type typeOfT,
      JsonDeserializationContext context ) throws JsonParseException
   {
      // getAsInt throws if the element is not a primitive that reads as an integer.
      return SharedRecordingMessageType.fromId ( json.getAsInt ( ) );
   }
}
