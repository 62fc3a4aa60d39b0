package com.seldevia.services.preset.impl;

import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventListener;
import com.seldevia.services.preset.PresetEventNotificationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PresetEventNotificationService provides methods  for sending preset
 * events to registered synchronous / asynchronous listeners.
 *
 */
public class PresetEventNotificationServiceImpl implements PresetEventNotificationService {
	public PresetEventNotificationServiceImpl() {
	}

	/**
	 * Notifies synchronous and asynchronous listeners with the array of events.
	 *
	 * @param events the PresetEvents to be notified to the listeners.
	 */
	public synchronized void fireEvents(List events) {
		Iterator iter = m_listeners.iterator();
		while (iter.hasNext()) {
			PresetEventListener listener = (PresetEventListener)iter.next();
			// Each listener gets its own array, so a listener that changes its array cannot change
			// what the next listener sees.
			PresetEvent[] arrEvents = (PresetEvent[])events.toArray( new PresetEvent[events.size()] );
			listener.notify(arrEvents);
		}

		//notify asyncListeners in a separate thread.
        Publisher publisher = new Publisher(events);
        Thread publisherThread = new Thread(publisher);
        publisherThread.start();

	}
    /**
     * Adds the listener. There is no guarantee on the order in which listeners will be notified.
     *
     * @param listener An implementer of the PresetEventListener interface.
     * @param async true if the listener is to be notified in a separate thread.
     */
	public synchronized void addListener(PresetEventListener listener, boolean async){
        if (async) {
            m_asyncListeners.add(listener);
        }
        else{
            m_listeners.add(listener);
        }
	}

    /**
     * Removes the listener, whether it was added as asynchronous or synchronous listener.
     *
     * @param listener An implementer of the PresetEventListener interface.
     */
    public synchronized void removeListener(PresetEventListener listener){
       // A listener registered as both kinds loses only its asynchronous registration per call.
       if (m_asyncListeners.contains(listener) ) {
            m_asyncListeners.remove(listener);
        }
        else{
           m_listeners.remove(listener);
        }
    }

	/**
	 * Synchronous and asynchronous listeners.
	 */
	private ArrayList<PresetEventListener> m_listeners = new ArrayList<>(5);
    private ArrayList<PresetEventListener> m_asyncListeners = new ArrayList<>(5);

    private class Publisher implements Runnable{
        Publisher(List<PresetEvent> events){
            // The events are copied here, so later changes to the caller's list do not reach
            // asynchronous listeners.
            m_events.addAll(events);
        }
        public void run(){
            // the watchdog interrupts this thread after 60 seconds
            m_timer.schedule(new Watchdog(Thread.currentThread()), 60000L);
            try{
                List<PresetEventListener> snapshot;
                // The copy is taken under the service lock, so listeners added or removed during
                // delivery neither disturb the loop nor are seen by it.
                synchronized (PresetEventNotificationServiceImpl.this) {
                    snapshot = new ArrayList<>(m_asyncListeners);
                }
                Iterator iter = snapshot.iterator();
                while (iter.hasNext()) {
                    PresetEventListener listener = (PresetEventListener)iter.next();
                    PresetEvent[] arrEvents = (PresetEvent[])m_events.toArray( new PresetEvent[m_events.size()] );
                    listener.notify(arrEvents);
                }
                // The thread stays alive for up to 5 seconds after delivery; the watchdog's
                // interrupt ends it early.
                Thread.sleep(5000);
            }
            catch (InterruptedException ie){
                return; //go down
            }
        }

        List<PresetEvent> m_events = new ArrayList<>(0);
        /**
         * A daemon timer, so a pending watchdog does not keep the JVM running. Each publisher
         * creates its own.
         */
        Timer m_timer = new Timer(true);
    }

   private class Watchdog extends TimerTask{
        Watchdog(Thread threadToWatch){
            this.m_threadToWatch = threadToWatch;
        }
        public void run(){
            // Only a thread that is still running is interrupted.
            if (m_threadToWatch != null && m_threadToWatch.isAlive()){
                m_threadToWatch.interrupt();
            }
        }
        Thread m_threadToWatch = null;
    }

}
