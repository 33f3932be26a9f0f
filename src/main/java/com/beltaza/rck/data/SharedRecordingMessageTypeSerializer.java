/*
 * A Gson serializer that writes a SharedRecordingMessageType as nothing but its id.
 * SharedRecordingMessageTypeDeserializer reads that form back through fromId.
 */
package com.beltaza.rck.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.beltaza.rck.model.sharedRecording.SharedRecordingMessageType;

import java.lang.reflect.Type;

public class SharedRecordingMessageTypeSerializer
   implements JsonSerializer<SharedRecordingMessageType>
{
   @Override
   public JsonElement serialize ( SharedRecordingMessageType src, Type typeOfSrc,
      JsonSerializationContext context )
   {
      // The id is written as a single JSON primitive, not as an object with fields.
      return new JsonPrimitive ( src.getId ( ) );
   }
}
