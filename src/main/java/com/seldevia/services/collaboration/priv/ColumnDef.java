package com.seldevia.services.collaboration.priv;

import java.io.Serializable;

/**
 * A class for retaining information about a column in a data table.
 * This class is Serializable.
 *
 */
public class ColumnDef implements Serializable
{
    	public String m_id;
		public String m_name;
		public int m_type;
		public String m_attr;
		public boolean m_isNew;
		public boolean m_isRequired;
		public boolean m_allowMultipleChoices;
		public int m_characterLimit; // for a string, 0 means unlimited
		public String[] m_choices;  // for a choice
		public String[] m_members;  // for a group
		public Serializable m_defaultValue;
		public String m_defaultPolicyId;
		public boolean m_typeChanged;
		/**
		 * As an inner class, each instance holds a reference to its ColumnDef and serializes it
		 * along with it.
		 */
		public DirtyDDAttributes m_dirtyDDAttributes = new DirtyDDAttributes();
	
		/**
		 * Returns true if some name/value pair of the dirty dd attributes has been set to dirty.
		 */
		public boolean isDirty()
		{
			// Only the data dictionary flags count here; m_isNew and m_typeChanged are not
			// consulted.
			return m_dirtyDDAttributes.m_nameChanged
			|| m_dirtyDDAttributes.m_attributeValueRequiredChanged
			|| m_dirtyDDAttributes.m_readOnlyChanged
			|| m_dirtyDDAttributes.m_valueAssistanceChanged
			|| m_dirtyDDAttributes.m_businessPolicyChanged
			|| m_dirtyDDAttributes.m_characterLimitChanged;
			
		}
		
		/**
		 * Public data
		 *
		 */
		public class DirtyDDAttributes implements Serializable
		{
			/**
			 * Fixed so stored serialized instances stay readable; changing it breaks deserializing
			 * earlier data.
			 */
			static final long serialVersionUID = -1382323322253759466L;
			
			public boolean m_nameChanged = false;
			public boolean m_businessPolicyChanged = false;
			public boolean m_attributeValueRequiredChanged = false;
			public boolean m_valueAssistanceChanged = false;
			public boolean m_characterLimitChanged = false;
			public boolean m_readOnlyChanged = false;
		}
}
