/*
 * Page of notify messages: a count plus the item list.
 */
package com.belderix.bta.page.message.data;

import java.util.List;

public class NotifyMessageData {
    public int count;
    public List<NotifyMessageItemData> data;
}
