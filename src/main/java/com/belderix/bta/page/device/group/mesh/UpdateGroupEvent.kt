/*
 * Carries no data. Posting it makes the subscriber in GroupManageAct reload the group.
 */
package com.belderix.bta.page.device.group.mesh

class UpdateGroupEvent()
