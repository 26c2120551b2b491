/*
 * Reorders sprite frames, positions and selection items in place, all with the same pairwise pass:
 * for each slot i it compares every later element j and swaps them whenever i should come after j.
 * Values that differ by less than 6 count as equal on the main key, and the second key then
 * decides, but only when it differs by more than 5. partialSortFrom treats the last count frames
 * as a tail and moves frames at or past an X threshold into it. indexAndSort first records each
 * Position's original slot in flag.
 */
package com.fenmedex.opalyer.engine.util;

import app.engine.core.SpriteFrame;

import com.fenmedex.opalyer.engine.data.Position;
import com.fenmedex.opalyer.engine.message.MouseMoveSelector.SelectionItem;

import java.util.List;

/**
 * 在显示过程中使用的排序类。
 */
public class ClipSorter {
    /**
     * 从 X小 Y小 排序
     *
     * @param frames
     */
    public static void sortByPosition(List<SpriteFrame> frames) {
        // Ascending X; when the X values differ by less than 6, ascending Y. For example, frames
        // (X 10, Y 30) and (X 14, Y 20) differ by 4 in X, so Y decides, and the frame with Y 20
        // moves ahead.
        for (int i = 0; i < frames.size(); i++) {
            for (int j = i + 1; j < frames.size(); j++) {
                if (frames.get(i).getX() - frames.get(j).getX() > 5) {
                    SpriteFrame temp = frames.get(i);
                    frames.set(i, frames.get(j));
                    frames.set(j, temp);
                } else if (frames.get(j).getX() - frames.get(i).getX() < 6
                        && frames.get(j).getX() - frames.get(i).getX() > -6
                        && frames.get(i).getY() - frames.get(j).getY() > 5) {
                    SpriteFrame temp = frames.get(i);
                    frames.set(i, frames.get(j));
                    frames.set(j, temp);
                }
            }
        }
    }

    /**
     * 从Z小 Y小 排序
     *
     * @param frames
     */
    public static void sortByEndThenStart(List<SpriteFrame> frames) {
        // Same pass as sortByPosition, keyed on mainTexture.z and then mainTexture.y, both
        // ascending.
        for (int i = 0; i < frames.size(); i++) {
            for (int j = i + 1; j < frames.size(); j++) {
                if (frames.get(i).mainTexture.z - frames.get(j).mainTexture.z > 5) {
                    SpriteFrame temp = frames.get(i);
                    frames.set(i, frames.get(j));
                    frames.set(j, temp);
                } else if (frames.get(j).mainTexture.z - frames.get(i).mainTexture.z < 6
                        && frames.get(j).mainTexture.z - frames.get(i).mainTexture.z > -6
                        && frames.get(i).mainTexture.y - frames.get(j).mainTexture.y > 5) {
                    SpriteFrame temp = frames.get(i);
                    frames.set(i, frames.get(j));
                    frames.set(j, temp);
                }
            }
        }
    }

    /**
     * 从count开始 依照排序规则排好
     * 之前则依照Z Y排序规则排好
     *
     * @param frames
     * @param count
     * @param startPosition
     */
    public static void partialSortFrom(List<SpriteFrame> frames, int count, int startPosition) {
        // With no more frames than count there is no separate head, so the whole list is sorted by
        // X and Y instead.
        if (frames.size() <= count) {
            sortByPosition(frames);
        } else {
            int PatchClipCount = 0;
            for (int i = 0; i < frames.size(); i++) {
                // The head is slots [0, size-count) and the tail is [size-count, size). A frame
                // whose X is at or beyond startPosition is either moved into the tail or sorted
                // against the tail by Z and Y.
                if (frames.get(i).getX() >= startPosition) {
                    if (i < frames.size() - count && PatchClipCount < count) {
                        int j = 0;
                        // Head frames with X at or beyond startPosition are moved into the tail in
                        // turn, at most count of them. With size 5 and count 2, the first one goes
                        // to slot 3 and the second to slot 4.
                        j = (j) + (frames.size() - count) + (PatchClipCount);
                        SpriteFrame temp = frames.get(i);
                        frames.set(i, frames.get(j));
                        frames.set(j, temp);
                        // The frame just swapped into slot i is not examined again, because i
                        // moves on.
                        PatchClipCount += 1;
                    } else {
                        int SelectStart = 0;
                        // A head frame that finds the tail already filled starts at size-count;
                        // otherwise SelectStart ends up as i.
                        if (frames.size() - count > i) {
                            SelectStart = frames.size() - count;
                        } else {
                            SelectStart = i;
                        }
                        // For a frame already in the tail, the loop starts at i itself; comparing
                        // a frame with itself gives differences of 0, so nothing is swapped.
                        for (int j = SelectStart; j < frames.size(); j++) {
                            if (frames.get(i).mainTexture.z - frames.get(j).mainTexture.z > 5) {
                                SpriteFrame temp = frames.get(i);
                                frames.set(i, frames.get(j));
                                frames.set(j, temp);
                            } else if (frames.get(j).mainTexture.z - frames.get(i).mainTexture.z < 6
                                    && frames.get(j).mainTexture.z - frames.get(i).mainTexture.z > -6
                                    && frames.get(i).mainTexture.y - frames.get(j).mainTexture.y > 5
                                    ) {
                                SpriteFrame temp = frames.get(i);
                                frames.set(i, frames.get(j));
                                frames.set(j, temp);
                            }
                        }
                    }

                } else {
                    // A frame left of startPosition is sorted by Z and then Y only against the
                    // later head slots. For a frame in the tail this loop does not run.
                    for (int j = i + 1; j < (frames.size() - count); j++) {
                        if (frames.get(i).mainTexture.z - frames.get(j).mainTexture.z > 5) {
                            SpriteFrame temp = frames.get(i);
                            frames.set(i, frames.get(j));
                            frames.set(j, temp);
                        } else if (frames.get(j).mainTexture.z - frames.get(i).mainTexture.z < 6
                                && frames.get(j).mainTexture.z - frames.get(i).mainTexture.z > -6
                                && frames.get(i).mainTexture.y - frames.get(j).mainTexture.y > 5
                                ) {
                            SpriteFrame temp = frames.get(i);
                            frames.set(i, frames.get(j));
                            frames.set(j, temp);
                        }
                    }
                }

            }
        }

    }

    /**
     * 依照Y从大到小排序，Y相近时依照Z从大到小排序
     *
     * @param points
     */
    public static void sortByValue(Position[] points) {


        // Descending Y: a later element whose Y is more than 5 larger is swapped forward. When Y
        // differs by less than 6, a Z more than 5 larger wins instead.
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                if (points[j].y - points[i].y > 5) {
                    Position temp = points[i];
                    points[i] = points[j];
                    points[j] = temp;
                } else if (
                        (points[i].y - points[j].y < 6
                                && points[i].y - points[j].y > -6)
                                && points[j].z - points[i].z > 5) {
                    Position temp = points[i];
                    points[i] = points[j];
                    points[j] = temp;
                }
            }
        }
    }

    /**
     * 记录原有顺序后排序
     *
     * @param points
     */
    public static void indexAndSort(Position[] points) {
        //为原有乱序赋值,记录原有顺序
        for (int i = 0; i < points.length; i++) {
            // flag keeps each point's slot from before sorting, so callers can map a sorted entry
            // back to where it came from.
            points[i].flag = i;
        }

        // Descending Z, then descending Y when Z differs by less than 6. For example, z 40 and z
        // 37 count as tied, so y 50 goes ahead of y 20.
        for (int i = 0; i < points.length; i++) {
            //依照Z排序，Z相近时依照Y排序 (数字越大越前)
            for (int j = i + 1; j < points.length; j++) {
                if (points[j].z - points[i].z > 5) {
                    Position temp = points[i];
                    points[i] = points[j];
                    points[j] = temp;
                } else if (points[i].z - points[j].z < 6
                        && points[i].z - points[j].z > -6
                        && points[j].y - points[i].y > 5) {
                    Position temp = points[i];
                    points[i] = points[j];
                    points[j] = temp;
                }
            }
        }
    }


    /**
     * 依照 top 从小到大排序，top 相近时依照 left 从小到大排序
     *
     * @param items
     * @param desc  未使用
     */
    public static void sortByDuration(List<SelectionItem> items, boolean desc) {
        // Ascending top, then ascending left when top differs by less than 6. The boolean
        // parameter never changes the order.
        for (int i = 0; i < items.size(); i++) {
            for (int j = i + 1; j < items.size(); j++) {
                if (items.get(i).top - items.get(j).top > 5) {
                    SelectionItem temp = items.get(i);
                    items.set(i, items.get(j));
                    items.set(j, temp);
                } else if (items.get(j).top - items.get(i).top < 6
                        && items.get(j).top - items.get(i).top > -6
                        && items.get(i).left - items.get(j).left > 5) {
                    SelectionItem temp = items.get(i);
                    items.set(i, items.get(j));
                    items.set(j, temp);
                }
            }
        }
    }


}
