package shiva.interfaces;

/**
 * Shiva Plugin Interface.
 */
public interface ShivaPlugin {
}
