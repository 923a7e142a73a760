/*
 * Callback delivering a loaded map of TextPair values by string key, or a reset.
 */
package app.listeners;

import data.model2.TextPair;

import java.util.HashMap;

public interface ConfigListener {

    void onConfigLoaded(HashMap<String, TextPair> configList);

    void onReset();
}
