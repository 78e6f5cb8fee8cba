/*
 * Holds one name/value pair that is written and read as text in the form name = value;. The typed
 * constructors set type, and encode uses it to put quotes around string values only. The parsing
 * constructor leaves type at the int default 0, which equals INT_TYPE, so a parsed attribute is
 * re-encoded without added quotes. getValueAsStr strips surrounding quotes, so parsing `n = "x";`
 * and reading it back as a string gives x.
 */
package base;

public class Attribute
{
 private final static int INT_TYPE  = 0;
 private final static int STR_TYPE  = 1;
 private final static int BOOL_TYPE = 2;
 private String  attribute;
 private String  value;
 private int     type;

 //////////////////////////////////////////////////////////
 public Attribute(String a, String v)
 {
	 attribute = a; value = v; type = STR_TYPE;
 }
 //////////////////////////////////////////////////////////
 public Attribute(String a, int v)
 {
	 // The int is stored as decimal text, and getValueAsInt parses it back.
	 attribute = a; value = v+""; type = INT_TYPE;
 }
 //////////////////////////////////////////////////////////
 public Attribute(String a, boolean v)
 {
	 attribute = a;
	 if (v) value = "true";
	 else   value = "false";
	 type = BOOL_TYPE;
 }
 //////////////////////////////////////////////////////////
 public Attribute(String attributeAndValue)
 {
	  String a = "";
	  String v = "";
	  
	  // The line is split at the first "=", so "a=b=c;" yields value "b=c". The value is the text up to
	  // the last ";"; without a ";" it stays "". Example: ` size = 12; ` gives "size" and "12".
	  String[] splittedLine = attributeAndValue.trim().split("=", 2);
	  // [0] ... string until first '='
	  a = splittedLine[0];
	  // [1] ... evtl. string starting from first '='
	  if ((splittedLine.length > 1) && (splittedLine[1].length() > 0))
		  {
		      // The value part is trimmed before the last ";" is searched for, so trailing blanks
		      // after ";" do no harm.
		      String s = splittedLine[1].trim();
               if ( (s.length() > 0) && 
                    (s.lastIndexOf(";") >= 0) )
                      v = s.substring(0, s.lastIndexOf(";"));
		  }
	  attribute = a.trim();
	  value = v.trim();
 }

 
 //////////////////////////////////////////////////////////
 private String handleString(String s)
 {
     // Example: `"abc"` becomes abc. `"abc` has its only quote at index 0, which does not count as
     // a closing quote, so it gives abc too. Text that does not start with a quote is returned
     // unchanged.
     if ((s.length() > 0) && 
          (s.charAt(0) == '"') )
          {
              if (s.lastIndexOf("\"") > 0)
                  return s.substring(1, s.lastIndexOf("\""));
                  else
                  return s.substring(1);
          }
          // else do not strip anything
          else return s;
 }

 
 //////////////////////////////////////////////////////////
 public boolean isEmpty()
 {
	 // Only the name is tested, so parsing "=5;" gives an empty attribute even though it has a
	 // value.
	 return (attribute.equals(""));
 }
 
 
 //////////////////////////////////////////////////////////
 public String attribute()
 {
	 return attribute;
 }
 
 
 //////////////////////////////////////////////////////////
 public String value()
 {
	 return value;
 }
 
 
 //////////////////////////////////////////////////////////
 public boolean is(String s)
 {
	 return attribute.equalsIgnoreCase(s);
 }
 
 
 //////////////////////////////////////////////////////////
 public String getValueAsStr()
 {
		 return handleString(value);
 }
 
 
 //////////////////////////////////////////////////////////
 public int getValueAsInt()
 {
		 // Quotes are kept as written, so a parsed value `"12"` makes parseInt throw
		 // NumberFormatException.
		 return Integer.parseInt(value);
 }
 
 
 //////////////////////////////////////////////////////////
 public boolean getValueAsBool()
 {
		 // Only "true", in any letter case, counts as true. Every other value, including "1" or
		 // "yes", gives false.
		 return value.equalsIgnoreCase("true");
 }
 
 
 //////////////////////////////////////////////////////////
 public String encode()
 {
	 // Example: Attribute("size", 12) encodes to size = 12; and Attribute("n", "x") encodes to n =
	 // "x";. An empty name encodes to "".
	 if (attribute.equals("")) return "";
	 else if (type == STR_TYPE)
  		     return (attribute   + " = " + 
  		             '"'         + 
  		             value       + 
  		             '"'         + 
  		             ";");
	 else 
	   		return ( attribute   + " = " + 
	                 value       + 
	                 ";");
  }


 //////////////////////////////////////////////////////////
 public String toString()
 {
	 return "Attribute "+attribute+"="+value;
 }
}
