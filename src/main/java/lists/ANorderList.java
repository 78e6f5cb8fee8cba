package lists;

/**
 * Order list: a topic list that supplies its own localized header text.
 */
public class ANorderList extends ANtopicList 
{
	private static final String sectionN="ANorderList";

	/**
	 * constructor
	 */
	public ANorderList() {
		super(0, null);
	}

	@Override
	protected String getHeaderString() {
		return(getMsg("", "dradanix.orderlist"));
	}

}
