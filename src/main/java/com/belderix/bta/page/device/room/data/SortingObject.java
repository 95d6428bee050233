/*
 * Describes one room reordering as a room id plus the order it moves from and the order it moves
 * to. It is serializable, and both orders stay zero until set.
 */
package com.belderix.bta.page.device.room.data;

import java.io.Serializable;

public class SortingObject implements Serializable {
    private String roomId;
    private long fromOrder;
    private long toOrder;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getFromOrder() {
        return fromOrder;
    }

    public void setFromOrder(long fromOrder) {
        this.fromOrder = fromOrder;
    }

    public long getToOrder() {
        return toOrder;
    }

    public void setToOrder(long toOrder) {
        this.toOrder = toOrder;
    }
}
