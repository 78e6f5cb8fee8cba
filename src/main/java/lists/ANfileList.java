/*
 * An item list created with a sort option whose order mode is always off.
 */
package lists;

public class ANfileList extends ANitemList {

  public ANfileList(int sort) {
    super(sort);
  }

  @Override
  public boolean orderMode() {
    return false;
  }

}
