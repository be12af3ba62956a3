/*
 * Holds review data made of stages, groups and users, and each group lists its members as ids in
 * user_id_list. Those ids share the int type of UserInfo.user_id and UserAnswer.user_id, which
 * lets groups, profiles and answers be matched by value. The toString overrides print contents for
 * logging.
 */
package com.jalrorix.wangxiao.bean;

import java.util.Arrays;
import java.util.List;

public class ReviewData {
    public List<Schedule.Stage> stage;
    public List<GroupInfo> group_info;
    public List<UserInfo> users;

    public static class GroupInfo {
        public String name;
        public String img;
        public String slogan;
        public int id;
        /**
         * A plain int array, so the group toString must go through Arrays.toString to show its
         * contents.
         */
        public int[] user_id_list;

        @Override
        public String toString() {
            return "GroupInfo{" +
                    "name='" + name + '\'' +
                    ", img='" + img + '\'' +
                    ", slogan='" + slogan + '\'' +
                    ", id=" + id +
                    ", user_id_list=" + Arrays.toString(user_id_list) +
                    '}';
        }
    }

    public static class UserInfo {
        public String name;
        public String head_img;
        public int user_id;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "name='" + name + '\'' +
                    ", head_img='" + head_img + '\'' +
                    ", user_id=" + user_id +
                    '}';
        }
    }


    /**
     * Groups a set of per-user answers under the id of one group.
     */
    public static class GroupAnswer {
        public int group_id;
        public List<UserAnswer> user_answer;
    }

    public static class UserAnswer {
        public float correct_status;
        public int user_id;

        @Override
        public String toString() {
            return "UserAnswer{" +
                    "correct_status=" + correct_status +
                    ", user_id=" + user_id +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ReviewData{" +
                "stage=" + stage +
                ", group_info=" + group_info +
                ", users=" + users +
                '}';
    }
}
