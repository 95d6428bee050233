/*
 * Declares an empty class whose instances carry no fields or behaviour.
 */
package com.belderix.bta.widget.upload.bean

class PhotoAddBean
