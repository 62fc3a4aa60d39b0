/*
 * Gives read access to one workflow audit-trail event. Typed accessors cover the workflow, work
 * item, document, package, note, port, state and supervisor changes, and automatic-method result.
 * Generic id and string slots and object, lifecycle, session and application data follow. Each
 * value is read on its own getter; the event type and name say what happened.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * One audit-trail event of a workflow.
 */
public interface IWorkflowAuditTrail {
    public int getEventType() throws DfException;

    public String getEventName() throws DfException;

    /**
     * Time and getTimeUTC are separate accessors and return separate values.
     */
    public IDfTime getTime() throws DfException;

    public String getUserName() throws DfException;

    public IDfId getProcessId() throws DfException;

    public IDfId getWorkflowId() throws DfException;

    public IDfId getWorkitemId() throws DfException;

    public int getActSeqNumber() throws DfException;

    public String getTaskName() throws DfException;

    public String getWorkflowName() throws DfException;

    public String getSupervisorName() throws DfException;

    /**
     * The document accessors mirror those of IPackageReport and IWorkflowReport, but for the
     * single document of this event.
     */
    public IDfId getDocumentObjectId() throws DfException;

    public String getDocumentObjectName() throws DfException;

    public String getDocumentObjectType() throws DfException;

    public String getDocumentContentType() throws DfException;

    public String getDocumentVersionLabels() throws DfException;

    public String getPackageName() throws DfException;

    public IDfId getNoteObjectId() throws DfException;

    public String getNoteMessage() throws DfException;

    public boolean isNotePersistent() throws DfException;

    public String getOutputPort() throws DfException;

    public String getOutputActivityName() throws DfException;

    /**
     * Previous and new values come in pairs, here for the state and next for the supervisor, so
     * one event can show a change.
     */
    public String getPreviousState() throws DfException;

    public String getNewState() throws DfException;

    public String getPreviousSupervisorName() throws DfException;

    public String getNewSupervisorName() throws DfException;

    /**
     * The automatic method result is offered as an id and, separately, as text.
     */
    public IDfId getAutoMethodExecResultId() throws DfException;

    public String getAutoMethodExecResult() throws DfException;

    public int getReturnValue() throws DfException;

    public String getSignoffUserName() throws DfException;

    public IDfId getAuditedObjectId() throws DfException;

    public String getEventSource() throws DfException;

    /**
     * Five generic id slots and, after them, five string slots; the interface gives them no fixed
     * meaning.
     */
    public IDfId getId1() throws DfException;

    public IDfId getId2() throws DfException;

    public IDfId getId3() throws DfException;

    public IDfId getId4() throws DfException;

    public IDfId getId5() throws DfException;

    public String getString1() throws DfException;

    public String getString2() throws DfException;

    public String getString3() throws DfException;

    public String getString4() throws DfException;

    public String getString5() throws DfException;

    public IDfId getChronicleId() throws DfException;

    public String getObjectName() throws DfException;

    public String getVersionLabel() throws DfException;

    public String getObjectType() throws DfException;

    public String getEventDescription() throws DfException;

    public IDfId getLifecycleId() throws DfException;

    public String getCurrentLifecycleState() throws DfException;

    public IDfId getEventSessionId() throws DfException;

    public IDfTime getTimeUTC() throws DfException;

    public String getApplicationCode() throws DfException;

    public String getControllingApplicationCode() throws DfException;

    /**
     * The attribute list is offered as text and, in the next getter, as an id.
     */
    public String getAttributeList() throws DfException;

    public IDfId getAttributeListId() throws DfException;
}
