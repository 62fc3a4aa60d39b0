/*
 * Interface for export settings: a settable output directory and a properties object that has only
 * a getter.
 */
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfProperties;

public interface IMessageExportConfig {
  public void setOutputDirectory(String outputDirectory);
  public String getOutputDirectory();

  // configuration properties for MessageInfo objects
  public IDfProperties getProperties();
}
