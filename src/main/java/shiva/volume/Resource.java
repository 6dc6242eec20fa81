package shiva.volume;

/**
 * General resource interface. All ResourceServers should implement
 * this interface for nice resource -> manager communication
 */
public interface Resource {
  String getName();
  void setName(String name);
  /**
   * There is no description setter in this interface.
   */
  String getDescription();
}
