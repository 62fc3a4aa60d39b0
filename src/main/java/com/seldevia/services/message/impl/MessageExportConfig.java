/*
 * Holds export settings: an output directory and a property set created with the object.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.message.IMessageExportConfig;

public class MessageExportConfig implements IMessageExportConfig {

    protected MessageExportConfig() {
    }

    public void setOutputDirectory(String dir) { m_outputDir = dir; }
    public String getOutputDirectory() {
        // Falls back to java.io.tmpdir on first read and keeps it; setting null triggers the
        // fallback again.
        if(m_outputDir == null) {
            m_outputDir = System.getProperty("java.io.tmpdir");
        }

        return m_outputDir;
    }

    public IDfProperties getProperties() { return m_properties; }


    private IDfProperties m_properties = new DfProperties();
    private String m_outputDir;
}
