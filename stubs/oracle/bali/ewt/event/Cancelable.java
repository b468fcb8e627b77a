/*
 * Stand-in for the wizard toolkit's Cancelable: an event whose default action can be stopped.
 */
package oracle.bali.ewt.event;

public interface Cancelable {
  void cancel();
}
