/*
 * Callback contract with one boolean method; extending Serializable lets implementations be
 * serialized too.
 */
package base;

import java.io.Serializable;

/**
 * A callback with one method. SClient calls it after a reconnect; its result says whether the
 * server-side session could be restored.
 */
public interface ANcallback extends Serializable {

    boolean cb(Object cbinfo);
}
