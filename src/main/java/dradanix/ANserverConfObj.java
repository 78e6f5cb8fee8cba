/*
 * Holds what one server configuration entry configures, as a serializable value fixed by the
 * constructor. The field's KIND_SERVER default is always overwritten by the constructor argument.
 */
package dradanix;

import java.io.Serializable;

/**
 * Base of the entries of the server configuration. kind tells what the entry configures:
 * KIND_SERVER for a DradaNix server, KIND_SMTP for the mail server.
 */
public class ANserverConfObj implements Serializable {

  public final static int KIND_SERVER = 0;
  public final static int KIND_SMTP = 1;

  private int kind = KIND_SERVER;

  public ANserverConfObj(int kind) {
    this.kind = kind;
  }

}
