package com.seldevia.services.preset;

import com.seldevia.services.preset.instance.PresetPackage;

/**
 * A PresetEvent is fired from the PresetEventNotificationService, whenever a
 * preset package is modified.
 */
public interface PresetEvent
{
   /**
    * The event type is an integer defining the nature of a change.  The possible
    * values are:  <code>NEW_INSTANCE, DELETE_INSTANCE, MODIFY_INSTANCE</code>
    */
   int getEventType();

   /**
    * Retrieves the previous in-memory version of the modified preset package.
    *
    * This is the PresetPackage before the event occurred.
    */
   PresetPackage getOldPresetPackage();

   /**
    * Retrieves the new in-memory version of the modified preset package.
    *
    * This is the PresetPackage after the event occurred.
    */
   PresetPackage getNewPresetPackage();

   /**
    * Event type codes returned by getEventType. They are plain ints, so the type system does not
    * reject other values, and a switch over them needs a default branch.
    */
   int NEW_INSTANCE = 0;
   int DELETE_INSTANCE = 1;
   int MODIFY_INSTANCE = 2;

   /**
    * Declaring toString here adds no obligation, since every implementation already inherits
    * Object.toString.
    */
   String toString();
}
