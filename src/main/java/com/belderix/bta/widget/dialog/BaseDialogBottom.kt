package com.belderix.bta.widget.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the dialogs that slide up from the bottom of the screen.
 */
open class BaseDialogBottom : BottomSheetDialogFragment()
