/*
 * Binds one shared user's row: the alias as title, the description below it, and a top cutline
 * hidden on the first row. Tapping anywhere on the row hands that user to the DeleteListener.
 */
package com.belderix.bta.page.share.subuser;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.share.R;

public class ShareSubUserViewHolder extends RecyclerView.ViewHolder {
    View cutline;
    TextView username;
    TextView desc;
    private DeleteListener listener;
    private View itemView;

    public ShareSubUserViewHolder(@NonNull View itemView, ShareSubUserViewHolder.DeleteListener listener) {
        super(itemView);
        this.listener = listener;
        this.itemView = itemView;
        cutline = itemView.findViewById(R.id.share_sub_user_list_recycle_item_cutline);
        username = itemView.findViewById(R.id.share_sub_user_list_recycle_item_name);
        desc = itemView.findViewById(R.id.share_sub_user_list_recycle_item_desc);
    }

    public void update(SubUser user, boolean isFirst) {
        // Empty or null aliases clear the text, so a recycled row does not keep the previous
        // user's name.
        if (!TextUtils.isEmpty(user.getIdentityAlias())) {
            username.setText(user.getIdentityAlias());
        } else {
            username.setText("");
        }

        // The description is shown only when getDescription is non-empty; otherwise the text is
        // cleared.
        if (!TextUtils.isEmpty(user.getDescription())) {
            desc.setText(user.getDescription());
        } else {
            desc.setText("");
        }

        // Hiding the cutline on the first row keeps a separator only between rows, not above the
        // list.
        if (isFirst) {
            cutline.setVisibility(View.GONE);
        } else {
            cutline.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind, so a tap always reports the user currently bound
        // to this row.
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.delete(user);
            }
        });
    }

    /**
     * Package-private; the activity implements it with the lambda it passes through the adapter.
     */
    interface DeleteListener {
        void delete(SubUser user);
    }
}
