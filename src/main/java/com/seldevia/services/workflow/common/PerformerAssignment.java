package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

/**
 * Represents a dynamic performer assignment for a target activity, backed by
 * the workflow performer implementation.
 * 
 */

public class PerformerAssignment
        implements IPerformerAssignment

{
   /**
    * Both fields are final, so an assignment always reads the same slot of the same
    * implementation.
    */
   private final int m_iIndex;
   private final WorkflowPerfImpl m_perfImpl;

   /**
    * Constructs a representation of a performer assignment.
    * 
    * @param index
    *           the index of the performer assignment.
    * @param impl
    *           the performer implementation in which the this performer
    *           assignment resides.
    */
   protected PerformerAssignment(int index, WorkflowPerfImpl impl) {

      // Fails at construction rather than on the first call into the implementation.
      if (impl == null)
         throw new NullPointerException();

      m_iIndex = index;
      m_perfImpl = impl;
   }

   /**
    * Assigns one or more performers to the target activity.
    * 
    * @param performers
    *           the list of performers to assign.
    *           
    * @exception DfException  indicating an system specific exception during the assignment of the performers.
    */
   public void assignPerformers(IDfList performers) throws DfException

   {
      // Performers are set by the target activity's name, not by m_iIndex, so the name is resolved
      // before every assignment.
      m_perfImpl.setDynamicPerformers(this.getTargetActivityName(), performers);
   }

   /**
    * Determines whether the performer assignment points to an assignment
    * implemented to allow multiple performers.
    * 
    * @return true if multiple performers can be assigned and false if only a
    *         single performer can be assigned.
    *         
    * @exception DfException  indicating an system specific exception during the checking if an assignment can be mulit-performer.
    */
   public boolean canAssignMultiplePerformers() throws DfException

   {
      // The answer comes from the implementation on each call and is not kept here.
      return m_perfImpl.isMultipleDynamicPerformerNamesAllowed(m_iIndex);
   }

   /**
    * Retrieves the performers currently assigned.
    * 
    * @return the list of assigned performers.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of assigned performers.
    */
   public IDfList getAssignedPerformers() throws DfException

   {
      return m_perfImpl.getDynamicPerformers(m_iIndex);
   }

   /**
    * Gets the performer category which can be interpreted as either a user or
    * a group type assignment.
    * 
    * @return the category enumeration representing the category of performer.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of the performer category.
    */
   public int getPerformerCategory() throws DfException

   {
      return m_perfImpl.getChooseForUserOrGroup(m_iIndex);
   }

   /**
    * Retrieves the list of performer names defined for the assignment.
    * 
    * @return a list of strings representing the names of the performer
    *         groups.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of the performers.
    */
   public IDfList getPerformerGroups() throws DfException

   {
      return m_perfImpl.getChooseForPerformerNames(m_iIndex);
   }

   /**
    * Retrieves the definition that specifies the type of performer can be
    * assigned.
    * 
    * @return the definition of the Performer type that can be assigned to the
    *         activity.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of the performer type.
    */
   public int getPerformerType() throws DfException

   {
      return m_perfImpl.getChooseForActPerformerType(m_iIndex);
   }

   /**
    * Retrieves the index of the target activity.
    * 
    * @return the integer value representing the repeating index of the
    *         target activity.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of the activity.
    */
   public int getTargetActivityIndex() throws DfException

   {
      // Looks up the name for m_iIndex, then the index for that name, which takes two calls into
      // the implementation.
      return m_perfImpl.getChooseForActIndex(this.getTargetActivityName());
   }

   /**
    * Retrieves the name of the target activity.
    * 
    * @return the string name of the target activity to which this performer
    *         assignment corresponds.
    *         
    * @exception DfException  indicating an system specific exception during the retrieval of the activity.
    */
   public String getTargetActivityName() throws DfException

   {
      return m_perfImpl.getChooseForActName(m_iIndex);
   }

}
