package com.seldevia.services.preset.impl;

import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.instance.PresetPackage;

import java.util.EventObject;

/**
 * <code><b>PresetEventImpl</b></code> allows getting of other event-specific info, such
 * as event type, the PresetPackages being added/changed/removed, and other information about the event.
 *
 */
public class PresetEventImpl extends EventObject implements PresetEvent {
	/**
	 * Constructs a PresetEventImpl.
	 *
	 * @param source source object from which this event occurs.
	 */
	PresetEventImpl(Object source) {
		// Leaves the event type at -1 and both packages null, so toString reports "eventType:
		// null".
		super(source);
	}

	/**
	 * Constructs a PresetEventImpl.
	 *
	 * @param source source object from which this event occurs.
	 * @param eventType the type of event: 0 for a new instance, 1 for a deleted instance or 2 for a modified instance.
	 * @param oldValue PresetPackage which is about to be modified/deleted.
	 * @param newValue new/modified PresetPackage.
	 */
	public PresetEventImpl(Object source, int eventType, PresetPackage oldValue, PresetPackage newValue) {
		super(source);
		this.m_eventType = eventType;
		this.m_oldValue = oldValue;
		this.m_newValue = newValue;
	}

	/**
	 * Returns the type of event.
	 *
	 * @return the type of event.
	 */
	public int getEventType() {
		return m_eventType;
	}

	/**
	 * Returns the old value (PresetPackage) which is about to be modified/deleted.
	 * @return the old value (PresetPackage) which is about to be modified/deleted.
	 */
	public PresetPackage getOldPresetPackage() {
		return m_oldValue;
	}

	/**
	 * Returns the new/modified PresetPackage.
	 *
	 * @return the new/modified PresetPackage.
	 */
	public PresetPackage getNewPresetPackage() {
		return m_newValue;
	}


    public String toString(){
        String eventType = null;
        // Maps 0, 1 and 2 to their names. Any other value, including the unset -1, leaves
        // eventType null.
        switch(m_eventType){
            case 0:
                eventType = NEW_INSTANCE_STRING;
                break;
            case 1:
                eventType = DELETE_INSTANCE_STRING;
                break;
            case 2:
                eventType = MODIFY_INSTANCE_STRING;
                break;
            default:
                //illegal value
                break;
        }
        Object eventSource = this.getSource();
        // EventObject's own text already names the source, so the notifier shows up twice in the
        // result.
        StringBuffer result = new StringBuffer(super.toString()); //EventObject's toString
        result.append(" (eventType: "+eventType+")");
        // A null source or package is printed as an empty string rather than "null".
        result.append(" (notifier: "+(eventSource == null?"":eventSource.toString())+")");
        result.append(" (newValue: "+(m_newValue == null?"":m_newValue.toString())+")");
        result.append(" (oldValue: "+(m_oldValue == null?"":m_oldValue.toString())+")");
        return result.toString();
    }

	/**
	 * The type of event, -1 if not set.
	 */
	private int m_eventType = -1;
	private PresetPackage m_oldValue = null;
	private PresetPackage m_newValue = null;
	/**
	 * EventObject is Serializable. Changing this value breaks reading events serialized with the
	 * current value.
	 */
	private static final long serialVersionUID = 6777980643050995642L;

	private static final String DELETE_INSTANCE_STRING = "DELETE_INSTANCE";
	private static final String NEW_INSTANCE_STRING = "NEW_INSTANCE";
	private static final String MODIFY_INSTANCE_STRING = "MODIFY_INSTANCE";
}
