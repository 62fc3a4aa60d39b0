package com.seldevia.services.preset;

import java.util.List;

/**
 * Defines listener management and event notification operations
 * to support asynchronous or synchronous notification of client interested in
 * observing changes to the state of the set of PresetPackages.
 *
 */
public interface PresetEventNotificationService
{
   /**
    * Interface fields are implicitly public, static and final, so every implementing class
    * inherits this constant. A field of the same name declared in an implementing class hides it
    * rather than overriding it.
    */
   String copyright = "";

   /**
    * Adds the specified listener to the listener list; these listeners receive
    * notification when the fireEvents method is invoked.
    *
    * @param listener The listener
    * @param synchronous If true, then perform a synchronous callback to clients
    *                    upon firing notifications of a change in the state of a
    *                    preset package. Otherwise, notify asynchronously.
    */
   void addListener(PresetEventListener listener, boolean synchronous);

   /**
    * Removes the specified listener from the list of interested listeners; this
    * method has no effect if the listener is not in the list.
    */
   void removeListener(PresetEventListener listener);

   /**
    * Notifies listeners of relevant changes to global service state.
    */
   void fireEvents(List eventList);
}
