/*
 * Builds a SharedRecordingData from a JSON object, key by key, in an order that does not depend on
 * the JSON. Each key that is handled is also passed to addExistingKey, so the result records which
 * keys the JSON carried. Fields differ in how they handle JSON null. Some skip it as if the key
 * were absent. Some store null and record the key. Nullable integers also accept the literal
 * string null. Malformed values throw out of deserialize uncaught.
 */
package com.beltaza.rck.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.util.UTCDateCorrector;

import java.lang.reflect.Type;
import java.util.UUID;

public class SharedRecordingDataDeserializer implements JsonDeserializer<SharedRecordingData>
{
   @Override
   public SharedRecordingData deserialize ( JsonElement json, Type typeOfT, JsonDeserializationContext context )
      throws JsonParseException
   {
      // A new object is built on every call; any field whose key is absent is never set here.
      SharedRecordingData sharedRecordingData = new SharedRecordingData ( );
      JsonObject object = json.getAsJsonObject ( );

      // down_id, play_number and series get no null or "null" handling; getAsInt on a string
      // primitive parses it, so 12 and "12" both give 12.
      if ( object.has("down_id") )
      {
         sharedRecordingData.setDownId ( object.get ( "down_id" ).getAsInt ( ) );
         sharedRecordingData.addExistingKey ( "down_id" );
      }

      // UUID.fromString throws IllegalArgumentException for a value that is not in UUID form.
      if ( object.has ( "event_guid" ) )
      {
         sharedRecordingData.setEventGuid (
            UUID.fromString ( object.get ( "event_guid" ).getAsString ( ) ) );
         sharedRecordingData.addExistingKey ( "event_guid" );
      }

      // For the boolean flags a JSON null is treated like a missing key: there is no setter call
      // and no existing-key entry.
      if ( object.has ( "favorite" ) && ! object.get ( "favorite" ).isJsonNull ( ) )
      {
         sharedRecordingData.setFavorite ( object.get ( "favorite" ).getAsBoolean ( ) );
         sharedRecordingData.addExistingKey ( "favorite" );
      }

       if ( object.has ( "favorite2" ) && ! object.get ( "favorite2" ).isJsonNull ( ) )
       {
           sharedRecordingData.setFavorite2 ( object.get ( "favorite2" ).getAsBoolean ( ) );
           sharedRecordingData.addExistingKey ( "favorite2" );
       }

       if ( object.has ( "favorite3" ) && ! object.get ( "favorite3" ).isJsonNull ( ) )
       {
           sharedRecordingData.setFavorite3( object.get ( "favorite3" ).getAsBoolean ( ) );
           sharedRecordingData.addExistingKey ( "favorite3" );
       }

       if ( object.has ( "favorite4" ) && ! object.get ( "favorite4" ).isJsonNull ( ) )
       {
           sharedRecordingData.setFavorite4( object.get ( "favorite4" ).getAsBoolean ( ) );
           sharedRecordingData.addExistingKey ( "favorite4" );
       }

      if ( object.has ( "blitz" ) && ! object.get ( "blitz" ).isJsonNull ( ) )
      {
         sharedRecordingData.setBlitz ( object.get ( "blitz" ).getAsBoolean ( ) );
         sharedRecordingData.addExistingKey ( "blitz" );
      }

      if ( object.has ( "penalty" ) && ! object.get ( "penalty" ).isJsonNull ( ) )
      {
         sharedRecordingData.setPenalty ( object.get ( "penalty" ).getAsBoolean ( ) );
         sharedRecordingData.addExistingKey ( "penalty" );
      }

      // A null play_guid still records its key but leaves the GUID unset instead of setting it to
      // null.
      if ( object.has ( "play_guid" ) )
      {
         if ( ! object.get ( "play_guid" ).isJsonNull ( ) )
         {
            sharedRecordingData.setPlayGuid (
               UUID.fromString ( object.get ( "play_guid" ).getAsString ( ) ) );
         }
         sharedRecordingData.addExistingKey ( "play_guid" );
      }

      if ( object.has ( "play_type_id" ) )
      {
         // getAsString on a number primitive returns its digits, so 7 fails this test and getAsInt
         // gives 7. "NULL" matches in any case and leads to setPlayTypeId(null).
         if ( object.get ( "play_type_id" ).isJsonNull ( ) ||
            object.get ( "play_type_id" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
         {
            sharedRecordingData.setPlayTypeId ( null );
         }
         else
         {
            sharedRecordingData.setPlayTypeId ( object.get ( "play_type_id" ).getAsInt ( ) );
         }

         sharedRecordingData.addExistingKey ( "play_type_id" );
      }

      if ( object.has ( "play_number" ) )
      {
         sharedRecordingData.setPlayNumber ( object.get ( "play_number" ).getAsInt ( ) );
         sharedRecordingData.addExistingKey ( "play_number" );
      }

      if ( object.has ( "series" ) )
      {
         sharedRecordingData.setSeries ( object.get ( "series" ).getAsInt ( ) );
         sharedRecordingData.addExistingKey ( "series" );
      }

      // quarter follows the same nullable-integer rule as play_type_id.
      if ( object.has ( "quarter" ) )
      {
         if ( object.get ( "quarter" ).isJsonNull ( ) ||
            object.get ( "quarter" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
         {
            sharedRecordingData.setQuarter ( null );
         }
         else
         {
            sharedRecordingData.setQuarter ( object.get ( "quarter" ).getAsInt ( ) );
         }

         sharedRecordingData.addExistingKey ( "quarter" );
      }

      // squad_id and keep_title skip a JSON null completely, as the boolean flags do.
      if ( object.has ( "squad_id" ) && ! object.get ( "squad_id" ).isJsonNull ( ) )
      {
         sharedRecordingData.setSquadId ( object.get ( "squad_id" ).getAsInt ( ) );
         sharedRecordingData.addExistingKey ( "squad_id" );
      }

      if ( object.has ( "keep_title" ) && ! object.get ( "keep_title" ).isJsonNull ( ) )
      {
         sharedRecordingData.setKeepTitle ( object.get ( "keep_title" ).getAsBoolean ( ) );
         sharedRecordingData.addExistingKey ( "keep_title" );
      }

      // The four string fields store an explicit null and still record the key, so a null title
      // differs from an absent one.
      if ( object.has ( "title" ) )
      {
         if ( object.get ( "title" ).isJsonNull ( ) )
         {
            sharedRecordingData.setTitle ( null );
         }
         else
         {
            sharedRecordingData.setTitle ( object.get ( "title" ).getAsString ( ) );
         }

         sharedRecordingData.addExistingKey ( "title" );
      }

      if ( object.has ( "formation" ) )
      {
         if ( object.get ( "formation" ).isJsonNull ( ) )
         {
            sharedRecordingData.setFormation ( null );
         }
         else
         {
            sharedRecordingData.setFormation ( object.get ( "formation" ).getAsString ( ) );
         }

         sharedRecordingData.addExistingKey ( "formation" );
      }

      if ( object.has ( "play_name" ) )
      {
         if ( object.get ( "play_name" ).isJsonNull ( ) )
         {
            sharedRecordingData.setPlayName ( null );
         }
         else
         {
            sharedRecordingData.setPlayName ( object.get ( "play_name" ).getAsString ( ) );
         }

         sharedRecordingData.addExistingKey ( "play_name" );
      }

      if ( object.has ( "personnel" ) )
      {
         if ( object.get ( "personnel" ).isJsonNull ( ) )
         {
            sharedRecordingData.setPersonnel ( null );
         }
         else
         {
            sharedRecordingData.setPersonnel ( object.get ( "personnel" ).getAsString ( ) );
         }

         sharedRecordingData.addExistingKey ( "personnel" );
      }

      // yardline, distance_to_go, end_yard_line and gain_loss use the nullable-integer rule. An
      // empty string does not match it, so getAsInt goes on to parse it and throws
      // NumberFormatException.
      if ( object.has ( "yardline" ) )
      {
         if ( object.get ( "yardline" ).isJsonNull ( ) ||
            object.get ( "yardline" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
         {
            sharedRecordingData.setYardLine ( null );
         }
         else
         {
            sharedRecordingData.setYardLine ( object.get ( "yardline" ).getAsInt ( ) );
         }

         sharedRecordingData.addExistingKey ( "yardline" );
      }

      if ( object.has ( "distance_to_go" ) )
      {
         if ( object.get ( "distance_to_go" ).isJsonNull ( ) ||
            object.get ( "distance_to_go" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
         {
            sharedRecordingData.setDistanceToGo ( null );
         }
         else
         {
            sharedRecordingData.setDistanceToGo ( object.get ( "distance_to_go" ).getAsInt () );
         }

         sharedRecordingData.addExistingKey ( "distance_to_go" );
      }

       if ( object.has ( "end_yard_line" ) )
       {
           if ( object.get ( "end_yard_line" ).isJsonNull ( ) ||
                   object.get ( "end_yard_line" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
           {
               sharedRecordingData.setEndYardLine ( null );
           }
           else
           {
               sharedRecordingData.setEndYardLine ( object.get ( "end_yard_line" ).getAsInt () );
           }

           sharedRecordingData.addExistingKey ( "end_yard_line" );
       }

       if ( object.has ( "gain_loss" ) )
       {
           if ( object.get ( "gain_loss" ).isJsonNull ( ) ||
                   object.get ( "gain_loss" ).getAsString ( ).equalsIgnoreCase ( "null" ) )
           {
               sharedRecordingData.setGainLoss ( null );
           }
           else
           {
               sharedRecordingData.setGainLoss ( object.get ( "gain_loss" ).getAsInt () );
           }

           sharedRecordingData.addExistingKey ( "gain_loss" );
       }

      if ( object.has ( "client_created_at" ) &&
         ! object.get ( "client_created_at" ).isJsonNull ( ) )
      {
         // Only the ISO separators are rewritten: T becomes a space and Z becomes a trailing
         // space, so date, space, time, space reaches stringDateToDate. No existing-key entry is
         // added for this field.
         sharedRecordingData.setClientCreatedAt ( UTCDateCorrector.stringDateToDate (
            object.get ( "client_created_at" )
               .getAsString ( )
               .replace ( "T", " " )
               .replace ( "Z", " " ) ) );
      }

      // The kick ids map JSON null to null but give no special handling to the string null, which
      // getAsInt would reject.
      if (object.has("kick_team_id")) {
         if (object.get("kick_team_id").isJsonNull()) {
            sharedRecordingData.setKickTeamId(null);
         } else {
            sharedRecordingData.setKickTeamId(object.get("kick_team_id").getAsInt());
         }

         sharedRecordingData.addExistingKey("kick_team_id");
      }

       if (object.has("kick_type_id")) {
          if (object.get("kick_type_id").isJsonNull()) {
             sharedRecordingData.setKickTypeId(null);
          } else {
             sharedRecordingData.setKickTypeId(object.get("kick_type_id").getAsInt());
          }

          sharedRecordingData.addExistingKey("kick_type_id");
       }

       return sharedRecordingData;
   }
}
