/*
 * Reports a row tap with the tapped view and its position.
 */
package com.belderix.bta.page.device.timing;

import android.view.View;

interface OnItemClickListener {
    void onItemClick(View view, int position);
}
