/*
 * Wraps one repository attribute's definition (name, type code, repeating flag, length) with
 * display settings such as label, date format and required, read-only or reserved flags. Instances
 * sort by label with a locale-aware Collator, compare equal by name and type, and hash on class
 * and name.
 */
package com.seldevia.tools.docbase;

import com.seldevia.fc.client.IDfType;
import com.seldevia.tools.common.LocaleService;

import java.text.Collator;

@SuppressWarnings("rawtypes")
public class DctmAttrWrapper implements Comparable {
  private String name;
  private String label;
  private int type;
  private boolean repeating;
  private int length;
  private boolean isRequired;
  private boolean notNull;
  private String dateFormat;
  private boolean isReadonly;
  private boolean isReserved;
  private boolean isInherited;

  public DctmAttrWrapper(String name, int type, boolean repeating, int length) {
    this.name = name;
    this.type = type;
    this.repeating = repeating;
    this.length = length;

    // Time attributes get a default date pattern so their format is set from construction; other
    // types keep a null format until setDateFormat is called.
    if (this.type == IDfType.DF_TIME) {
      this.dateFormat = "yyyy-MM-dd";
    }
  }

  public DctmAttrWrapper(String name, int type, boolean repeating, int length, boolean isInherited) {
    this.name = name;
    this.type = type;
    this.repeating = repeating;
    this.length = length;

    if (this.type == IDfType.DF_TIME) {
      this.dateFormat = "yyyy-MM-dd";
    }

    this.isInherited = isInherited;
  }

  public boolean isRepeating() {
    return this.repeating;
  }

  public int getLength() {
    return this.length;
  }

  public String getName() {
    return this.name;
  }

  public int getType() {
    return this.type;
  }

  /**
   * Falls back to the name when no label is set, so callers always get text to show.
   */
  public String getLabel() {
    if (label == null || label.length() == 0)
      return name;
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isRequired() {
    return isRequired;
  }

  public void setRequired(boolean isRequired) {
    this.isRequired = isRequired;
  }

  public boolean isNotNull() {
    return notNull;
  }

  public void setNotNull(boolean notNull) {
    this.notNull = notNull;
  }

  public String getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(String dateFormat) {
    // For a time attribute, a null or empty pattern restores the default instead of clearing it;
    // any other type stores the given value as is, null included.
    if (type == IDfType.DF_TIME && (dateFormat == null || dateFormat.length() == 0)) {
      this.dateFormat = "yyyy-MM-dd";
    } else {
      this.dateFormat = dateFormat;
    }
  }

  @Override
  public int compareTo(Object o) {
    // Builds a Collator for the current LocaleService locale on each call and casts the argument,
    // so a non-wrapper argument throws ClassCastException.
    return Collator.getInstance(LocaleService.getLocale()).compare(getLabel(), ((DctmAttrWrapper) o).getLabel());
  }

  public String getDisplayText() {
    String text = getName();
    // Because getLabel falls back to the name, an unlabelled attribute named "title" displays as
    // "title (title)".
    if (getLabel() != null && getLabel().length() > 0)
      text = getLabel() + " (" + text + ")";
    return text;
  }

  public boolean isSelected() {
    // An attribute named "-- None --" counts as not selected; every other name counts as selected.
    return !"-- None --".equals(this.name);
  }

  public boolean isReadonly() {
    return isReadonly;
  }

  public void setReadonly(boolean isReadonly) {
    this.isReadonly = isReadonly;
  }

  public boolean isReserved() {
    return isReserved;
  }

  public void setReserved(boolean isReserved) {
    this.isReserved = isReserved;
  }

  public boolean isInherited() {
    return isInherited;
  }

  @Override
  public boolean equals(Object thatObject) {
    if (thatObject instanceof DctmAttrWrapper) {
      DctmAttrWrapper that = (DctmAttrWrapper) thatObject;
      return this.name.equals(that.getName()) && this.type == that.getType();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Leaves out the type, which keeps equal objects on the same hash since they share a name.
    int hashCode = getClass().getName().hashCode();
    hashCode = hashCode ^ getName().hashCode();
    return hashCode;
  }

  @Override
  public String toString() {
    return name;
  }
}
