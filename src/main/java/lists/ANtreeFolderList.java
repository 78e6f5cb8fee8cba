/*
 * Topic list fixed to the tree-folder type, with a localized header and a lookup that returns the
 * ANtree element whose description matches, ignoring case.
 */
package lists;

import base.ANlogger;

import client_server.ANprotocol;

import tree.ANtree;

public class ANtreeFolderList extends ANtopicList {
  private final static String sectionN="ANtreeFolderList";
  
//---------------
  public ANtreeFolderList() {
    // A null listname makes toHtml use the localized tree-folder heading.
    super(ANprotocol.TREEFOLDER_TOPIC,null);
  }

//---------------
  private void debug(String msg) {
    ANlogger.debug("ANtreeFolderList: "+msg);
  }

//---------------
  @Override
  protected String getHeaderString() {
    return getMsg("","dradanix.treefolderlist");
  }

//---------------
  public ANtree search(String treeid) {
    ANtree tree1;
    String id=null;

    for (int i=0;i<size();i++) {
       tree1=(ANtree)get(i);
       id = tree1.getDesc();
       debug("search, (actual tree).ID="+id+", searchFortreeid="+treeid);
       // Elements are cast to ANtree, and the description serves as the ID; treeid must be
       // non-null.
       if (treeid.equalsIgnoreCase(id))
          return tree1;
    }
    return null;
  }
  

}
