/*
 * Wraps device maps in a list, either copied from a given list or made from one device, and
 * returns the first entry, or null when the list is empty.
 */
package com.belderix.bta.module.mesh.batch

class MeshDeviceFindGroup {

    var dataList: List<HashMap<String,Any>>? = null

    public constructor(dataList: ArrayList<HashMap<String,Any>>){
        this.dataList = ArrayList(dataList)
    }

    public constructor(device : HashMap<String,Any>){
        dataList = listOf(device)
    }

    public fun first(): HashMap<String,Any>? {
        if (dataList?.size?:0 > 0) {
            return dataList?.get(0)
        }
        return null
    }
}
