/*
 * State for one indicator tab, including four image resource ids to choose from.
 */
package com.belderix.bta.page.message.data;

public class IndicatorTabData {
    public int tabID;
    public String tabTitle;
    public boolean isSelected;
    public int tabMessageNum;

    public int imageSelectId;
    public int imageSelectRedId;
    public int imageUnSelectId;
    public int imageUnSelectRedId;

    /**
     * Chooses by selection first, then by whether the count is positive: selected with 3 messages
     * gives imageSelectRedId, unselected with 0 or a negative count gives imageUnSelectId.
     */
    public int imageImpl() {
        if (isSelected) {
            if (tabMessageNum > 0) {
                return imageSelectRedId;
            } else {
                return imageSelectId;
            }
        } else {
            if (tabMessageNum > 0) {
                return imageUnSelectRedId;
            } else {
                return imageUnSelectId;
            }
        }
    }
}
