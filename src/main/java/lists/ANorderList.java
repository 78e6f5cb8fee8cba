/*
 * Topic list fixed to the order topic, with its header text taken from the localized string table.
 */
package lists;

import client_server.ANprotocol;

public class ANorderList extends ANtopicList 
{
	private static final String sectionN="ANorderList";

	/**
	 * constructor
	 */
	public ANorderList() {
		super(ANprotocol.I2K_ORDER_TOPIC, null);
	}

	@Override
	protected String getHeaderString() {
		return(getMsg("", "dradanix.orderlist"));
	}

}
