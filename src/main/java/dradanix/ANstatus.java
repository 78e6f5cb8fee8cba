/*
 * Tracks the current value of one status together with the ANstatusType that defines its options,
 * and a per-option disabled mask that is left out of the HTML select menu. Display name, color and
 * menu markup are all delegated to the type.
 */
package dradanix;

import java.io.Serializable;

public class ANstatus implements Serializable {

  private ANstatusType type = null;
  private int value = -1;
  private boolean[] disabled = null; // disabled status-change-options in select-line

  public ANstatus(ANstatusType type, int value) {
    this.type = type; this.value = value;
    // The mask is sized by the number of registered options but indexed by status id, both in
    // disable() and in the type's menu builder, so ids must lie below that number.
    disabled = new boolean[this.type.size()];
    for (int i=0; i<this.type.size(); i++) disabled[i]=false;
  }

  public ANstatus copy() {
    ANstatus stat = new ANstatus(type, value);
    // The disabled array is duplicated, so disabling an option on the copy leaves the original.
    stat.disabled = disabled.clone();
    return (stat);
  }

  public void join(ANstatus tojoin) {
  }

  public void setValue(int value) {  this.value = value; }
  /**
   * Hides the option with this status id from later menus built by getHtmlMenuSegment().
   */
  public void disable(int value) { disabled[value] = true; }
  public int getValue() {  return (value); }
  public int getCount() {  return (type.getCount(value)); }
  public String getDispName() {  return (type.getDispName(value)); }
  public String getDispColor() {  return (type.getDispColor(value)); }
  public String getDispColor(int value) {  return (type.getDispColor(value)); }
  public String getIconname() { return (""); }
  public String getIconBubbleHelp() { return (""); }
  public String getHtmlMenuSegment(int count, boolean colored) {
    return(type.getHtmlMenuSegment(count, value, colored, disabled)); }
  public String toString() { return getDispName(); }
}
