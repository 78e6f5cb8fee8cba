/*
 * Represents a topic of workflow type and renders it in HTML as a single submit button. The button
 * name is "selectworkflow:" followed by the HTML-escaped unique ID, so the submitted form shows
 * which workflow was picked. The button label is the caller's value, or the description when no
 * value is given.
 */
package objects;

import client_server.ANprotocol;

import java.io.Serializable;

import tree.ANtree;

public class ANworkflowObject extends ANtopicObject implements Serializable  {

    public ANworkflowObject(String serverName, String name, String desc, int property, String cc, String bcc,
                       boolean booklets, String compName) {
        // The booklets argument is not forwarded; the superclass always receives false in that
        // position.
        super(serverName, name, desc, property, cc, bcc, false, compName);
        
    }

    @Override
	public int getTopicType() {return ANprotocol.WORKFLOW_TOPIC;}

    
    @Override
    public String toHtml(String value) {
   
		String submitName = "selectworkflow";
   	
		String style="";
		String onMouseEvent="";
		String statusColor = statusColor();
		String value_for_INPUT = getDesc();
		// A null or empty value falls back to the description, so the button never gets an empty
		// label just because the caller had no text.
		if ((value != null) && (!value.equals("")))
		    value_for_INPUT = value;

		// The style attribute is emitted only when statusColor() gives a non-empty colour;
		// otherwise the button keeps the folder-item class styling.
		if (!statusColor.equals(""))
		    style = "style=\"background-color:" + statusColor + ";\" ";
	
		StringBuilder strBuf = new StringBuilder();
		strBuf.append("  <INPUT class=\"folder-item\" ")
				.append(style)
				.append(onMouseEvent).append("\n")
		      .append("         name=\"" + submitName + ":").append(ANtree.escapeHtml(getUniqueID())).append("\"\n")
		      .append("         value=\"" + ANtree.escapeHtml(value_for_INPUT) + "\"\n")
		      .append("         type=\"submit\">\n")
		      .append("  </INPUT>")
		      .append("<br>\n");

		return strBuf.toString();
    }

    @Override
	public String toHtml() {
		// Passing an empty string makes the description the label.
		return toHtml("");
    }

}
