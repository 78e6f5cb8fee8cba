/*
 * Holds one node of a parent-linked tree: a user object, a parent reference and a child list
 * allocated only on the first add. Children live in the separate childs field rather than in the
 * inherited ArrayList storage. getChilds hands out that very list, so a caller that sorts it
 * changes the order seen by getChildAt, nextSibling and getIndex.
 */
package tree;

import java.util.ArrayList;

public class TreeNode extends ArrayList {

  private final static String sectionN = "TreeNode";

  private TreeNode    parent;
  private ArrayList   childs     = null;

  private Object      obj;
  private int         count      = 0;
  private int         level      = 0;

  public TreeNode(Object obj) {
    this.obj = obj;
    this.childs = null;
    this.parent = null;
  }

  public void add(TreeNode newChild) {

    // The child's depth becomes this level plus 1, and its count becomes its 1-based position at
    // insertion, so the third child gets count 3. Later reordering of childs does not update
    // count.
    newChild.setLevel(this.level+1);
    newChild.setCount(getChildCount()+1);
    newChild.setParent(this);
    // childs stays null until the first add, which is exactly what isLeaf tests.
    if (this.childs == null) this.childs = new ArrayList();
    childs.add(newChild);
  }

  public TreeNode getRoot() {
    if (this.parent != null) {
      return this.parent.getRoot();
    }
    else return this;
  }

  public ArrayList getChilds() { return this.childs; }

  public ArrayList getSiblings() {

    if (this.parent == null) return null;
    else return this.parent.getChilds();
  }

  /*
   * nextSibling
   *
   * liefert me+1 zurueck, falls vorhanden
   */
  public TreeNode nextSibling() {

    ArrayList siblings = getSiblings();

    if (siblings == null) return null;

    TreeNode sib = null;

    // The node is found by identity and the following element is returned; the last child and a
    // root both give null.
    for (int i = 0; i < siblings.size(); i++) {
      sib = (TreeNode)siblings.get(i);
      if (sib != null &&
          sib == this &&
          i < siblings.size()-1) return (TreeNode)siblings.get(i+1);
    }
    return null;
  }

  public Object getUserObject() { return this.obj; }

  public void setCount(int count) { this.count = count; }

  public int getCount() { return count; }

  public void setLevel(int level) { this.level = level; }

  public int getLevel() { return this.level; }

  public int getChildCount() { if (this.childs == null) return 0; else return childs.size(); }

  public void setParent(TreeNode parent) { this.parent = parent; }

  public TreeNode getParent() { return parent; }

  public TreeNode getChildAt(int index) {
    // An index at or past the size gives null. getLastChild on a leaf passes -1 with a null list
    // and so also gets null.
    if (childs != null && index < childs.size()) return (TreeNode) childs.get(index);
    else return null;
  }

  public TreeNode getFirstChild() { return getChildAt(0); }

  public TreeNode getLastChild() { return getChildAt(getChildCount()-1); }

  public int getIndex(TreeNode child) {

    if (this.childs == null) return -1;
    if (child       == null) return -1;

    for (int index = 0; index < this.childs.size(); index++ ) {
      if (getChildAt(index) == child) return index;
    }

    return -1;
  }

  public boolean isLeaf() { return (childs == null); }

  public boolean isRoot() { return (this.parent == null); }

  @Override
  public String toString() {
    if (obj == null) return "null";
    return obj.toString();
  }
}
