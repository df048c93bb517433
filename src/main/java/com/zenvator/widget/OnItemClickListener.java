/*
 * Callback for a clicked list item: its view and its position.
 */
package com.zenvator.widget;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
