/*
 * Backs the add-user row of the shared-user list. Tapping its button opens ShareAddUserActivity
 * for the row's iotId and expects a result under the request code that ShareSubUserActivity checks
 * in onActivityResult.
 */
package com.belderix.bta.page.share.subuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.share.pojo.AddShareUser;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.share.R;

public class ShareAddShareUserViewHolder extends RecyclerView.ViewHolder {
    View button;
    View division;

    public ShareAddShareUserViewHolder(@NonNull View itemView) {
        super(itemView);
        this.button = itemView.findViewById(R.id.share_add_share_user_list_recycler_item_button);
        this.division = itemView.findViewById(R.id.share_add_share_user_list_recycler_item_division);
    }

    /**
     * The click listener is replaced on each bind. The itemView's context must be an Activity for
     * the cast and for startActivityForResult to work.
     */
    public void update(AddShareUser addShareUser) {
        button.setOnClickListener(v -> {
            Activity activity = (Activity)itemView.getContext();
            Intent intent = new Intent(activity, ShareAddUserActivity.class);
            intent.putExtra("iotId", addShareUser.getIotId());
            activity.startActivityForResult(intent, ShareSubUserActivity.INTENT_ADD_SHARE_USER_REQUEST_CODE);
        });
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; the adapter sets it once, when the holder is created,
     * from the list size.
     */
    public void setDivisionVisible(int visibility) {
        division.setVisibility(visibility);
    }
}
