/*
 * Stand-in for the platform's BPM extension of the client library: a workflow with process data.
 */
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfWorkflow;

public interface IDfWorkflowEx extends IDfWorkflow
{
}
