// Stand-in for the Android-AlertView library's OnItemClickListener: told which item was chosen.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** position counts destructive then other items from 0; cancel is -1. */
    void onItemClick(Object o, int position);
}
