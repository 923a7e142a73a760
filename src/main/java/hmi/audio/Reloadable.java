package hmi.audio;

public interface Reloadable {
	/**
	 * No arguments are passed; the implementor decides what reloading covers.
	 */
	void reload();
}
