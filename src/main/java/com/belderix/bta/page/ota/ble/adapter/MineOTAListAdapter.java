/*
 * Feeds a list of OTA devices split into two sections: off or abnormal devices first under their
 * own header, then normal devices under a second header. A section and its header are left out
 * when its list is empty. getItemViewType, getItemCount and onBindViewHolder each derive positions
 * from the two list sizes, so they must stay in step. Clicks go to a separate listener for each
 * section, with the index inside that section's list.
 */
package com.belderix.bta.page.ota.ble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.page.ota.ble.adapter.holder.DeviceViewHolder;
import com.belderix.bta.page.ota.ble.base.BaseAdapter;
import com.belderix.bta.page.ota.ble.base.BaseViewHolder;
import com.belderix.bta.page.ota.ble.view.MineOTAListItem;

import java.util.ArrayList;
import java.util.List;

public class MineOTAListAdapter extends BaseAdapter<OTADeviceSimpleInfo> {
    /**
     * Normal devices; setData swaps in an empty list when given null.
     */
    private List<OTADeviceSimpleInfo> deviceList = new ArrayList<>();
    /**
     * Off or abnormal devices shown in the first section, with the same null handling as
     * deviceList.
     */
    private List<OTADeviceSimpleInfo> mOtaOffDeviceList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * View-type codes returned by getItemViewType and dispatched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int TYPE_OTA_OFF_LABEL = 0;
    private final int TYPE_OTA_OFF = 1;
    private final int TYPE_OTA_NORMAL_LABEL = 2;
    private final int TYPE_OTA_NORMAL = 3;
    private Context mContext;
    private OnitemOtaOffListener mOnItemOtaOffListener;

    public MineOTAListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list objects themselves, not copies, then notifies so counts and view types
     * are recomputed.
     */
    public void setData(List<OTADeviceSimpleInfo> deviceList, List<OTADeviceSimpleInfo> mOtaOffDeviceList) {
        if (deviceList == null) {
            this.deviceList = new ArrayList<>();
        } else {
            this.deviceList = deviceList;
        }
        if (mOtaOffDeviceList == null) {
            this.mOtaOffDeviceList = new ArrayList<>();
        } else {
            this.mOtaOffDeviceList = mOtaOffDeviceList;
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setmOnItemOtaOffListener(OnitemOtaOffListener mOnItemOtaOffListener) {
        this.mOnItemOtaOffListener = mOnItemOtaOffListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Both sections present: with 2 off and 3 normal devices, position 0 is the off header,
        // 1-2 are off devices, 3 is the normal header and 4-6 are normal devices.
        if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0 && deviceList != null && deviceList.size() != 0) {
            if (position == 0) {
                //异常设备标题
                return TYPE_OTA_OFF_LABEL;
            } else if (position <= mOtaOffDeviceList.size()) {
                //异常设备
                return TYPE_OTA_OFF;
            } else if (position == mOtaOffDeviceList.size() + 1) {
                //普通设备标题
                return TYPE_OTA_NORMAL_LABEL;
            } else {
                //普通设备
                return TYPE_OTA_NORMAL;
            }
        } else if (deviceList != null && deviceList.size() != 0) {
            if (position == 0) {
                //普通设备标题
                return TYPE_OTA_NORMAL_LABEL;
            } else {
                //普通设备
                return TYPE_OTA_NORMAL;
            }
        } else if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {

            if (position == 0) {
                //异常设备标题
                return TYPE_OTA_OFF_LABEL;
            } else {
                //异常设备
                return TYPE_OTA_OFF;
            }

        }
        // Reached only when both lists are empty, and in that case getItemCount is 0.
        return position == 0 ? TYPE_OTA_NORMAL_LABEL : TYPE_OTA_NORMAL;
    }

    @Override
    public BaseViewHolder<OTADeviceSimpleInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share one layout; the header text is chosen later in
        // OtaLabelViewHolder.bindData.
        if (viewType == TYPE_OTA_OFF_LABEL || viewType == TYPE_OTA_NORMAL_LABEL) {
            View view = inflater.inflate(R.layout.ilop_ota_list_type_item, parent, false);
            return new OtaLabelViewHolder(view);
        } else if (viewType == TYPE_OTA_NORMAL) {
            return new DeviceViewHolder(new MineOTAListItem(mContext));
        } else {
            // Every remaining type, which is TYPE_OTA_OFF, gets the off-device layout.
            View view1 = inflater.inflate(R.layout.ilop_ota_list_error_item, parent, false);
            return new OtaOffViewHolder(view1);
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder<OTADeviceSimpleInfo> holder, int position) {
        boolean isLast;
        if (getItemViewType(position) == TYPE_OTA_NORMAL) {
            int currentPosition;
            if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {
                // Skips the off header, the off devices and the normal header: with 2 off devices,
                // position 4 maps to index 0.
                currentPosition = position - 2 - mOtaOffDeviceList.size();
            } else {
                // Only the normal header comes before these rows, so position 1 is index 0.
                currentPosition = position - 1;
            }
            if (mOnItemClickListener != null) {
                final int finalCurrentPosition = currentPosition;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(deviceList.get(finalCurrentPosition), finalCurrentPosition);
                        }
                    }
                });
            } else {
                // Cleared so a recycled holder does not keep a listener from an earlier bind.
                holder.itemView.setOnClickListener(null);
            }
            // The last normal row hides its divider; with 3 normal devices, index 2 is last.
            if (currentPosition == deviceList.size() - 1) {
                isLast = true;

            } else {
                isLast = false;
            }

            holder.bindData(deviceList.get(currentPosition), isLast);
        } else if (getItemViewType(position) == TYPE_OTA_OFF_LABEL || getItemViewType(position) == TYPE_OTA_NORMAL_LABEL) {
            // Headers receive their adapter position so the holder can tell the first header from
            // the second.
            holder.bindData(null, position);
        } else {
            // Off devices start right after their header at position 0, so the index is the
            // position minus one.
            int currentPosition = position - 1;
            if (currentPosition >= 0) {
                // The position equals the list size only for the last off device, for example
                // position 2 with 2 off devices.
                if (position == mOtaOffDeviceList.size()) {
                    isLast = true;
                } else {
                    isLast = false;
                }
                holder.bindData(mOtaOffDeviceList.get(currentPosition), isLast);
                if (mOnItemOtaOffListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemOtaOffListener != null) {
                                // Uses the position captured at bind time, which gives the same
                                // index as currentPosition.
                                mOnItemOtaOffListener.onItemOffLineClick(mOtaOffDeviceList.get(position-1),position-1);
                            }
                        }
                    });
                }



            }


        }
    }

    @Override
    public int getItemCount() {

        // One header row is added for each non-empty list: 2 off and 3 normal devices give 3 + 2 +
        // 2 = 7 rows.
        if ((mOtaOffDeviceList == null || mOtaOffDeviceList.size() == 0) && (deviceList == null || deviceList.size() == 0)) {
            //没有数据
            return 0;
        } else if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0 && deviceList != null && deviceList.size() != 0) {
            //都有数据
            return deviceList.size() + mOtaOffDeviceList.size() + 2;

        } else if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {
            //仅有异常数据
            return mOtaOffDeviceList.size() + 1;

        } else {
            //仅有正常设备数据
            return deviceList.size() + 1;

        }
    }

    public interface OnItemClickListener {
        void onItemClick(OTADeviceSimpleInfo item, int position);
    }

    public interface OnitemOtaOffListener {
        void onItemOffLineClick(OTADeviceSimpleInfo item, int position);
    }

    class OtaLabelViewHolder extends BaseViewHolder {
        private TextView mOtaLabelName;

        public OtaLabelViewHolder(View view) {
            super(view);
            mOtaLabelName = view.findViewById(R.id.tv_label_name);
        }

        @Override
        public void bindData(Object data, int position) {
            // Position 0 is the off header only when off devices exist; the second header, or the
            // only header when there are none, shows the other-equipment text.
            if (mOtaOffDeviceList != null && mOtaOffDeviceList.size() != 0) {
                if (position == 0) {
                    mOtaLabelName.setText(R.string.ota_abnormal_device_upgrade);
                } else {
                    mOtaLabelName.setText(R.string.ota_other_equipment_upgrade);
                }
            } else {
                mOtaLabelName.setText(R.string.ota_other_equipment_upgrade);
            }

        }

        @Override
        public void bindData(Object data, boolean isLast) {

        }


    }

    class OtaOffViewHolder extends BaseViewHolder {
        private ImageView mOtaImage;
        private TextView mOtaName;
        private TextView mOtaDn;
        private View mOtaLine;

        public OtaOffViewHolder(View view) {
            super(view);

            mOtaImage = view.findViewById(R.id.iv_ota_img);
            mOtaName = view.findViewById(R.id.tv_ota_name);
            mOtaDn = view.findViewById(R.id.tv_ota_dn);
            mOtaLine = view.findViewById(R.id.v_ota_line);
        }

        @Override
        public void bindData(Object data, int position) {

        }

        @Override
        public void bindData(Object data, boolean isLast) {
            // Ignores data that is not an OTADeviceSimpleInfo; Glide shows the default device icon
            // until the image loads.
            if (data instanceof OTADeviceSimpleInfo) {
                OTADeviceSimpleInfo info = (OTADeviceSimpleInfo) data;
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.component_device_icon_default);
                Glide.with(mContext).load(info.image).apply(options).into(mOtaImage);

                mOtaName.setText(info.deviceName + " " + info.getVersion());
                mOtaDn.setText("DN:" + info.dn);
                // INVISIBLE hides the divider on the last off row while keeping its space in the
                // layout.
                if (isLast) {
                    mOtaLine.setVisibility(View.INVISIBLE);
                } else {
                    mOtaLine.setVisibility(View.VISIBLE);
                }
            }

        }


    }

}
