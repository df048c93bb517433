/*
 * The wrapping list adapter calls create on every row bind, passing the row's position and view
 * type.
 */
package com.zenvator.widget.swipemenulistview;

import java.util.List;

/**
 * Builds the menu items shown when a row of a SwipeMenuListView is swiped open.
 */
public interface SwipeMenuCreator {

    List<SwipeMenuItem> create(int position, int viewType);
}
