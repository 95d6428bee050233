package com.belderix.bta.bean

/**
 * 下载H5界面或成功
 */
data class DownloadH5Event(val showLoad: Boolean)
