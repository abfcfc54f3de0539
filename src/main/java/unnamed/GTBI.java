/*
 * Receives the event codes GTB sends for ticks, pound, select and soft keys.
 */
package unnamed;

public interface GTBI {
  void GTBEvent(int id);
}
