/*
 * Describes the blocks of a layout. Each item pairs a drawable resource for the block's position
 * with a block index, a raw value byte and, when that byte is a valid ordinal, a
 * WatchSettingConfig.DisplayItem. newInstance(byte[]) decodes a payload whose byte 3 gives the
 * block count, reading indexes from byte 4 on and values seven bytes after them. newInstance(int,
 * DisplayItem) builds a single item from a drawable and item that are already chosen.
 */
package com.miviria.m1app.datas;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class BlockDisplayItem {
    private static final String TAG = "BlockDisplayItem";

    /**
     * First payload offset of the block index bytes; the value bytes sit at this offset plus 7.
     */
    final static private Integer HEADER_INDEX = 4;
    int blockIndex;
    int blockValue;
    /**
     * Drawable resource id chosen from layout size and position, not taken from a payload byte.
     */
    int displayId;
    WatchSettingConfig.DisplayItem displayItem;

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public void setBlockValue(int blockValue) {
        this.blockValue = blockValue;
    }

    public int getBlockValue() {
        return blockValue;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public int getDisplayId() {
        return displayId;
    }

    public void setDisplayItem(WatchSettingConfig.DisplayItem displayItem) {
        this.displayItem = displayItem;
    }

    public WatchSettingConfig.DisplayItem getDisplayItem() {
        return displayItem;
    }

    public static BlockDisplayItem newInstance(int displayId, WatchSettingConfig.DisplayItem item) {
        BlockDisplayItem blockDisplayItem = new BlockDisplayItem();
        blockDisplayItem.setDisplayId(displayId);
        blockDisplayItem.setDisplayItem(item);

        return blockDisplayItem;
    }

    /**
     * Returns an empty list for a null payload or one of three bytes or fewer. The block count is
     * payload[3] + 1, and any count above 4 becomes 7, so layouts come in 1, 2, 3, 4 or 7 blocks;
     * a negative payload[3] gives a count of 0 or less and an empty list. Example: payload[3] = 2
     * gives 3 blocks, with indexes at bytes 4, 5 and 6 and values at bytes 11, 12 and 13, so the
     * payload needs at least 14 bytes to yield all three.
     */
    public static ArrayList<BlockDisplayItem> newInstance(byte[] payload) {
        ArrayList<BlockDisplayItem> list = new ArrayList<>();
        if(payload != null && payload.length > 3) {
            int num = payload[3] + 1;
            if(num > 4) {
                num = 7;
            }
            for (int i = 0; i < num; i++) {
                BlockDisplayItem blockDisplayItem = new BlockDisplayItem();
                // Each count has its own drawable set with one drawable per position i, so a
                // 2-block layout gets ic_sp_2_1 and ic_sp_2_2.
                if(num == 1) {
                    blockDisplayItem.setDisplayId(R.drawable.ic_sp_1);
                }
                else if(num == 2) {
                    if(i == 0) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_2_1);
                    }
                    else if(i == 1) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_2_2);
                    }
                }
                else if(num == 3) {
                    if(i == 0) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_3_1);
                    }
                    else if(i == 1) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_3_2);
                    }
                    else if(i == 2) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_3_3);
                    }
                }
                else if(num == 4) {
                    if (i == 0) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_4_1);
                    } else if (i == 1) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_4_2);
                    } else if (i == 2) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_4_3);
                    } else if (i == 3) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_4_4);
                    }
                }
                else if(num == 7) {
                    if(i == 0) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_1);
                    }
                    else if(i == 1) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_2);
                    }
                    else if(i == 2) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_3);
                    }
                    else if(i == 3) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_4);
                    }
                    else if(i == 4) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_5);
                    }
                    else if(i == 5) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_6);
                    }
                    else if(i == 6) {
                        blockDisplayItem.setDisplayId(R.drawable.ic_sp_7_7);
                    }
                }

                // block indexes start at HEADER_INDEX, their values follow 7 bytes later
                int blockPos = HEADER_INDEX + i;
                int valuePos = HEADER_INDEX + i + 7;
                // Stops at the first block whose value byte lies past the end of the payload, so a
                // short payload returns only the blocks that are fully present before that point.
                if(valuePos >= payload.length) {
                    break;
                }
                blockDisplayItem.setBlockIndex(payload[blockPos]);
                blockDisplayItem.setBlockValue(payload[valuePos]);
                WatchSettingConfig.DisplayItem[] displayItems = WatchSettingConfig.DisplayItem.values();
                // Java bytes are signed, so a raw value of 128 or more reads as negative. Such a
                // value, like one past the enum size, leaves displayItem null while blockValue
                // keeps the raw byte.
                int itemIndex = payload[valuePos];
                if(itemIndex >= 0 && itemIndex < displayItems.length) {
                    blockDisplayItem.setDisplayItem(displayItems[itemIndex]);
                }
                list.add(blockDisplayItem);
            }
        }

        return list;
    }
}
