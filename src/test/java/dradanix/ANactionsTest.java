/*
 * Tests how ANactions and ANformActions pick an action from request parameters, using a proxy
 * request that answers only getParameter and getParameterNames. The tests cover three cases:
 * prefix registrations ending in "*", whose value is the rest of the name; image-button names
 * ending in .x or .y; and plain names, which need a non-empty value.
 */
package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** How a form post selects an action, as DradanixServlet and LoginServlet register them. */
public class ANactionsTest {

  /** A request that carries only the given parameters, in the given order. */
  static HttpServletRequest request(String... nameValues) {
    // Insertion order is kept, so getParameterNames yields the parameters in the order the test
    // passes them.
    Map<String, String> params = new LinkedHashMap<String, String>();
    for (int i = 0; i < nameValues.length; i += 2) {
      params.put(nameValues[i], nameValues[i + 1]);
    }
    return (HttpServletRequest) Proxy.newProxyInstance(ANactionsTest.class.getClassLoader(),
        new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
          if (method.getName().equals("getParameter")) return params.get(args[0]);
          if (method.getName().equals("getParameterNames"))
            return Collections.enumeration(params.keySet());
          // Any other request method fails the test, which shows that getAction uses only these
          // two methods.
          throw new UnsupportedOperationException(method.getName());
        });
  }

  @Test
  public void prefixNamesCarryTheRestOfTheNameAsValue() {
    ANactions actions = new ANactions();
    actions.register("selectorder*", 1);
    actions.register("copypage*", 2);
    actions.register("icon_copypage*", 3);

    // The prefix "selectorder" is removed, and everything after it, colons included, becomes the
    // value.
    ANaction a = actions.getAction(request("selectorder:Order 1:localhost", "Open"));
    assertEquals(1, a.id());
    assertEquals(":Order 1:localhost", a.value());
    // an image button sends name.x and name.y: the coordinates are cut off the value
    a = actions.getAction(request("icon_copypage17.x", "4", "icon_copypage17.y", "9"));
    assertEquals(3, a.id());
    assertEquals("17", a.value());
  }

  @Test
  public void languageButtonsWinOverThePlainLangField() {
    ANformActions actions = new ANformActions();
    actions.register("lang*", 1);
    actions.register("lang", 2);
    actions.register("login", 3);

    // The unregistered "username" field is passed over, and "langEnglish.x" matches "lang*" with
    // the value "English".
    ANaction a = actions.getAction(request("username", "anna", "langEnglish.x", "3"));
    assertEquals(1, a.id());
    assertEquals("English", a.value());
    assertEquals(3, actions.getAction(request("username", "anna", "login", "Login")).id());
  }

  @Test
  public void plainNamesNeedAValueAndImageButtonsFallBackToTheirBaseName() {
    ANactions actions = new ANactions();
    actions.register("reread", 1);
    actions.register("sendselections", 2);

    // A plain name sent with an empty value selects no action.
    assertNull(actions.getAction(request("sendselections", "")));
    // "item3" matches nothing, and the image button reread.x resolves to the plain name "reread",
    // which also becomes the value.
    ANaction a = actions.getAction(request("item3", "1", "reread.x", "5", "reread.y", "6"));
    assertEquals(1, a.id());
    assertEquals("reread", a.value());
    assertNull(actions.getAction(request("unknown.x", "1")));
  }
}
