/*
 * Shows whether a firmware file was loaded and, if so, its name, size, version and any sub files.
 * The constructor inflates the layout, keeps its children in fields and attaches a SubFileAdapter
 * that starts empty. onSuccess fills the views from a BinInfo and paints the status green, while
 * onError and clearUi blank the file texts and paint the status red; a null BinInfo falls back to
 * clearUi. Pack files show their sub file list and hide the size and version rows, single files do
 * the reverse.
 */
package com.realsil.sdk.dfu.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.ImageVersionWrapper;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.adapter.SubFileAdapter;

import java.util.ArrayList;

public class FileInfoView extends RelativeLayout {
    public TextView fileNameText;
    public TextView fileSizeText;
    public TextView newFwVersionText;
    public TextView fileStatusText;
    public RecyclerView subFileList;
    public SubFileAdapter subFileAdapter;
    public LinearLayout fileSizeLayout;
    public LinearLayout imageVersionLayout;

    public FileInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = View.inflate(getContext(), R.layout.rtk_dfu_view_file_info, this);
        fileNameText = view.findViewById(R.id.file_name);
        fileSizeLayout = view.findViewById(R.id.ll_file_size);
        fileSizeText = view.findViewById(R.id.file_size);
        imageVersionLayout = view.findViewById(R.id.ll_image_version);
        newFwVersionText = view.findViewById(R.id.newFwVersionTextView);
        fileStatusText = view.findViewById(R.id.file_status);
        subFileList = view.findViewById(R.id.lv_subfile);
        // Runs after subFileList is assigned, since the setup method dereferences that field.
        setupSubFileList();
    }

    /**
     * Vertical list backed by a SubFileAdapter built on a null list; onSuccess and onError replace
     * its entries through setEntityList.
     */
    public final void setupSubFileList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        subFileList.setLayoutManager(layoutManager);
        subFileList.setHasFixedSize(true);
        subFileAdapter = new SubFileAdapter(getContext(), null);
        subFileList.setAdapter(subFileAdapter);
    }

    /**
     * Same as onError, using the no-file status string from resources.
     */
    public void clearUi() {
        onError(getResources().getString(R.string.rtk_dfu_file_status_no_file));
    }

    /**
     * Only texts, the status color and the sub file list change; row visibilities stay as the last
     * onSuccess left them.
     */
    public void onError(String message) {
        fileNameText.setText(null);
        fileSizeText.setText(null);
        newFwVersionText.setText(null);
        fileStatusText.setText(message);
        fileStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.material_red_500));
        subFileAdapter.setEntityList(null);
    }

    /**
     * Delegates with otaVersion 0.
     */
    public void onSuccess(BinInfo binInfo) {
        onSuccess(binInfo, 0);
    }

    public void onSuccess(BinInfo binInfo, int otaVersion) {
        if (binInfo == null) {
            clearUi();
            return;
        }
        // Logs the whole BinInfo through its toString at verbose level before any view is updated.
        ZLogger.v("binInfo=" + binInfo.toString());
        fileStatusText.setText(R.string.rtk_dfu_file_status_ok);
        fileStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.material_green_500));
        fileNameText.setText(binInfo.fileName);
        // For a pack file only the sub file list carries detail; the raw ArrayList cast requires
        // subFileInfos to be an ArrayList or null.
        if (binInfo.isPackFile) {
            fileSizeLayout.setVisibility(GONE);
            imageVersionLayout.setVisibility(GONE);
            subFileAdapter.setEntityList((ArrayList) binInfo.subFileInfos);
        } else {
            subFileAdapter.setEntityList(null);
            BaseBinInputStream baseBinInputStream = null;
            // Only the first stream is read for the version; with no stream, the version text is
            // cleared.
            if (binInfo.mBinInputStreams != null && binInfo.mBinInputStreams.size() > 0) {
                baseBinInputStream = binInfo.mBinInputStreams.get(0);
            }

            if (baseBinInputStream != null) {
                // The version text combines the stream's otaVersion, the file-level version and a
                // bin id format keyed by the file's icType and the stream's bin id.
                ImageVersionWrapper imageVersionWrapper = new ImageVersionWrapper.Builder()
                        .setOtaVersion(baseBinInputStream.otaVersion)
                        .setImageVersion(binInfo.version)
                        .setFormatWithBinId(binInfo.icType, baseBinInputStream.getBinId())
                        .build();
                newFwVersionText.setText(imageVersionWrapper.getFormatedVersion());
            } else {
                newFwVersionText.setText(null);
            }
            // The size is passed as a Long argument to the rtk_dfu_file_size format string, and
            // both rows a pack file hides are made visible again here.
            fileSizeText.setText(getContext().getString(R.string.rtk_dfu_file_size, Long.valueOf(binInfo.fileSize)));
            fileSizeLayout.setVisibility(VISIBLE);
            imageVersionLayout.setVisibility(VISIBLE);
        }
    }
}
