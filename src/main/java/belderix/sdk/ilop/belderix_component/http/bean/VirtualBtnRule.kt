/*
 * Pairs display strings with an ArrayList of nested VirtualAction records; of the outer fields,
 * only name can be reassigned.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class VirtualBtnRule(
    var name: String,
    val vid: String,
    val icon: String,
    val label_color: String,
    val virtual_actions:ArrayList<VirtualAction>
){
    data class VirtualAction(
        var action_id:Long,
        var iotid:String,
        var name:String,
        var rule:String
    )
}
