package com.belderix.bta.module.mesh.model

// 配网100%
const val PROVISION_FINISH = 10000

// 请设置网络信息
const val PROVISION_SET_WIFI = 10001

// 设置网络信息成功
const val PROVISION_SET_WIFI_SUCCESS = 10002

// 设置网络信息失败
const val PROVISION_SET_WIFI_FAILED = 10003

// 请设置网络信息参数
const val PROVISION_SET_WIFI_PARAMS = 10004
