package com.ixnoro.reservation;

/**
 * One entry of a picker list; itemId is the server's id of the entry, 0 where it has none.
 */
public class SearchResultObject {
    private String itemName;
    private int itemId;
    private boolean selected;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
