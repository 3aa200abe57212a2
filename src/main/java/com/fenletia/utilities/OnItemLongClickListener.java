package com.fenletia.utilities;

import android.view.View;

/**
 * Long press on an item of a list, the counterpart of Album's OnItemClickListener.
 */
public interface OnItemLongClickListener {

    void onItemLongClick(View view, int position);
}
