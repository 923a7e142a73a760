/*
 * Callback that hands a changed string value to its implementer.
 */
package hmi.audio;

public interface TextListener {
	void onValueChanged(String value);
}
