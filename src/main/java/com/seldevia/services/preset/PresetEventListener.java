package com.seldevia.services.preset;

/**
 * A client interested in receiving preset event notifications must implement
 * this interface and add themself as a listener to the PresetEventNotificationService.
 *
 */
public interface PresetEventListener
{
   /**
    * Receives preset event notifications from the PresetService.
    */
   void notify(PresetEvent[] events);
}
