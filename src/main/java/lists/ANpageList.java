/*
 * Page list that adds page-number, form and one-up orders to the item-list sort modes, and answers
 * form and page-number queries by scanning its pages. resort() first applies the inherited modes,
 * then its own. The two sets of mode numbers do not overlap, so at most one of them reorders the
 * list. Form counting considers only form numbers 0 to 99.
 */
package lists;

import base.ANlogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import objects.ANpageObject;

/**
 * This class is the representation of page lists
 */
public class ANpageList extends ANitemList 
{
	// logging
	private static final String sectionN="ANpageList";
	
	// constants
	public static final int SORTBYPGNUM_UP = 1;
	public static final int SORTBYPGNUM_DOWN = 2;
	/**
	 * SORTBYFORM and SORTBYFORM_UP share the value 7 and select the same ascending form order.
	 */
	public static final int SORTBYFORM = 7;
	public static final int SORTBYFORM_UP = 7;
	public static final int SORTBYONEUPNUM = 9;
	public static final int SORTBYFORM_DOWN = 12;

	// logging hooks
	private void debug(String msg) { ANlogger.debug("ANpageList: "+msg); }

	
	/**
	 * constructor
	 */
	public ANpageList(int sort) {
		super(sort);
	}

	
	/**
	 * The inherited constructor sorts through ANitemList's private switch, which ignores this
	 * class's modes, so a page order takes effect only after resort().
	 */
	public ANpageList(Vector v, int sort) {
		super(v, sort);
	}

	
	static final Comparator cmpByPageNumUp=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANpageObject po1=(ANpageObject)o1;
		ANpageObject po2=(ANpageObject)o2;
			
		int num1=po1.getPageNum();
		int num2=po2.getPageNum();
		return(num1 - num2);
	    }
	};


	static final Comparator cmpByPageNumDown=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANpageObject po1=(ANpageObject)o1;
		ANpageObject po2=(ANpageObject)o2;
			
		int num1=po1.getPageNum();
		int num2=po2.getPageNum();
		return(num2 - num1);
	    }
	};




	static final Comparator cmpByOneupNum=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANpageObject po1=(ANpageObject)o1;
		ANpageObject po2=(ANpageObject)o2;
			
		int num1=po1.getOneupNum();
		int num2=po2.getOneupNum();
		return(num1 - num2);
	    }
	};



	
	/**
	 * Orders by ascending form number, then ascending page number, then ascending one-up number.
	 * Example: form 1 page 3 comes before form 2 page 1, because 1-2=-1.
	 */
	static final Comparator cmpByFormUp=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANpageObject po1=(ANpageObject)o1;
		ANpageObject po2=(ANpageObject)o2;
			
		int num1=po1.getFormNum();
		int num2=po2.getFormNum();
		if(num1==num2) {
			int res=cmpByPageNumUp.compare(o1, o2);
			if(res==0)
				return(cmpByOneupNum.compare(o1, o2));
			else
				return(res);
		}
		return(num1 - num2);
	    }
	};


	/**
	 * Forms descend, but within a form the page and one-up numbers still ascend.
	 */
	static final Comparator cmpByFormDown=new Comparator() {
	    public int compare(Object o1, Object o2){
		ANpageObject po1=(ANpageObject)o1;
		ANpageObject po2=(ANpageObject)o2;
			
		int num1=po1.getFormNum();
		int num2=po2.getFormNum();
		if(num1==num2) {
			int res=cmpByPageNumUp.compare(o1, o2);
			if(res==0)
				return(cmpByOneupNum.compare(o1, o2));
			else
				return(res);
		}
		return(num2 - num1);
	    }
	};



	/**
	 * super.resort() runs ANitemList's own sort rather than this override, so there is no
	 * recursion. For a page mode it sorts nothing, and for an inherited mode this switch falls to
	 * default, so only one sort takes effect.
	 */
	private void sort() {
		debug("sort: "+super.getSort());
		super.resort();
		// (1) sort according to sort sequence
		Comparator cmp=null;
		switch(super.getSort()) {
			case SORTBYPGNUM_UP: cmp=cmpByPageNumUp;
				break;
			case SORTBYPGNUM_DOWN: cmp=cmpByPageNumDown;
				break;
			case SORTBYFORM: cmp=cmpByFormUp;
				break;
			case SORTBYFORM_DOWN: cmp=cmpByFormDown;
				break;
			case SORTBYONEUPNUM: cmp=cmpByOneupNum;
				break;
			default: cmp=null;
				break;
		}
		if(cmp != null) {
			Collections.sort(this, cmp);
		}
	}

	@Override
	public void resort() {
		sort();
	}
	

	@Override
	public int getNumOfForms() {
		// Keeps one flag per form number from 0 to 99; numbers outside that range are not counted.
		// Example: forms 0, 0 and 3 give a count of 2.
		boolean forms[]=new boolean[100];
		for(int i=0;i<forms.length; i++) {
			forms[i]=false;
		}
		for(int i=0; i<super.size(); i++) {
			ANpageObject obj=(ANpageObject)get(i);
			if(obj != null
			&& obj.getFormNum() > -1 && obj.getFormNum() < forms.length) { 
				forms[obj.getFormNum()]=true; 
			}
		}
		int count=0;
		for(int i=0;i<forms.length; i++) {
			if(forms[i]) { count++; }
		}
		return(count);
	}

	@Override
	public int getNumOfFormItems(int formNum) {
		// A negative formNum counts every non-null item.
		int count=0;
		for(int i=0; i<super.size(); i++) {
			ANpageObject obj=(ANpageObject)get(i);
			if(obj != null
			&& (formNum < 0 || obj.getFormNum()==formNum )) { 
				count++; 
			}
		}
		return(count);
	}

	/**
	 * get first valid page number
	 */
	@Override
	public int getFirstNumber() {
		// Takes the minimum of getNumber(), not getPageNum(), seeded with 999999. An empty list
		// returns 999999, and numbers at or above it are never reported.
		int min=999999;
		for(int i=0; i<super.size(); i++) {
			ANpageObject obj=(ANpageObject)get(i);
			if(obj != null
			&& obj.getNumber() < min) 
				min=obj.getNumber();
		}
		return(min);
	}

	/**
	 * get last valid page number
	 */
	@Override
	public int getLastNumber() {
		// Takes the maximum seeded with -1, so an empty list, or one with only negative numbers,
		// returns -1.
		int max=-1;
		for(int i=0; i<super.size(); i++) {
			ANpageObject obj=(ANpageObject)get(i);
			if(obj != null
			&& obj.getNumber() > max) 
				max=obj.getNumber();
		}
		return(max);
	}


	@Override
	public boolean orderMode() {
		return(true);
	}


}
