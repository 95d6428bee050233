package com.belderix.bta.bean

/**
 * Event: the app language changed, so the home page rebuilds itself.
 */
class RefreshUIBean
