/*
 * Click callback carrying the tapped view and its adapter position, as AudioAppsAdapter passes
 * them.
 */
package hmi.audio;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View view, int position);
}
