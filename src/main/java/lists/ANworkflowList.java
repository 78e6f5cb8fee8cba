package lists;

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
		super(1, null);
	}

	@Override
	protected String getHeaderString() {
		return(getMsg("", "dradanix.workflowlist"));
	}

}
