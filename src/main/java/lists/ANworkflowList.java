/*
 * A workflow topic list, built without a second base argument, whose header is the message
 * "dradanix.workflowlist" read with an empty section.
 */
package lists;

import client_server.ANprotocol;

/**
 * Workflow list: a topic list of type 1 that supplies its own localized header text.
 */
public class ANworkflowList extends ANtopicList 
{
	private static final String sectionN="ANworkflowList";

	/**
	 * constructor
	 */
	public ANworkflowList() {
		super(ANprotocol.WORKFLOW_TOPIC, null);
	}

	@Override
	protected String getHeaderString() {
		return(getMsg("", "dradanix.workflowlist"));
	}

}
