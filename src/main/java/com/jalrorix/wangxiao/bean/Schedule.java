/*
 * Holds a schedule as a list of stages plus current and total stage counts and a partial flag.
 * Each Stage carries its timing values and a raw JsonElement content. getStage finds a stage by
 * its index field, not by its position in the list.
 */
package com.jalrorix.wangxiao.bean;

import com.google.gson.JsonElement;

import java.util.List;

public class Schedule {
    public int current_stage;
    public int total_stage;
    public boolean partial;
    public List <Stage> stages;

    public static class Stage {
        public int index;
        public String name;
        public String state;
        public long start_at;
        public long max_duration;
        public String display_name;
        public long duration;
        public JsonElement content;

        /**
         * Compares exact names only; a null name gives false because the literal is the receiver.
         * isVideoOrPauseStage accepts the same two names plus a third.
         */
        public boolean isVideoStage() {
            return "课间休息".equals(name) || "视频授课".equals(name);
        }

        public boolean isVideoOrPauseStage() {
            return "课间休息".equals(name) || "视频授课".equals(name) || "暂停中".equals(name);
        }

        public Stage(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on index, so two stages with different names but the same
            // index count as equal.
            return (o != null) && (o instanceof Stage) && (((Stage) o).index == index);
        }

        @Override
        public String toString() {
            return "[" + index + " " + name + "]";
        }
    }

    /**
     * Linear scan that returns the first stage whose index field matches, or null if none does.
     * stages must not be null.
     */
    public Stage getStage(int index) {
        for (Stage stage : stages) {
            if (stage.index == index) {
                return stage;
            }
        }
        return null;
    }
}
