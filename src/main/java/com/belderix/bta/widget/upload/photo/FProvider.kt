/*
 * An empty FileProvider subclass; all behaviour comes from androidx FileProvider.
 */
package com.belderix.bta.widget.upload.photo

import androidx.core.content.FileProvider

class FProvider : FileProvider()
