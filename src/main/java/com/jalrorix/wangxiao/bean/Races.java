/*
 * Holds a set of races along with a rule text, and each Race carries its phase durations, endpoint
 * URLs, exercises and participants. The nested types are plain public-field holders for race data.
 * Race adds a lookup of a participant by id and a total duration in milliseconds. User equality
 * compares ids only, so list methods such as contains, indexOf and remove treat two users with the
 * same id as the same user.
 */
package com.jalrorix.wangxiao.bean;

import java.util.List;

public class Races {

    public int total;
    public String statistics_url;
    public Rule rule;
    public List<Race> races;
    public static class Race {
        public int id;
        public String level;
        public String start_at;
        public String finished_at;
        public int prepare_duration;
        public int exercise_duration;
        public int show_result_duration;
        public String status;
        public String url;
        public String ws_url;
        public String message_url;
        public String result_url;
        public long timestamp;
        public int total_user_count;
        public int failed_user_count;
        public int reward_score;
        public List<Exercise> exercises;
        public List<User> users;
        public User me;
        /**
         * Scans users in order and returns the first one whose id matches. Returns null when the
         * list is null or holds no match.
         */
        public User getUser(long userId) {
            if (users == null) {
                return null;
            }
            for (User user : users) {
                if (user.id == userId) {
                    return user;
                }
            }
            return null;
        }

        /**
         * The three phase durations are summed and then scaled by 1000, so they are taken as
         * seconds; for example 5 + 30 + 10 gives 45000.
         */
        public int getTotalTimeMs() {
            return (prepare_duration + exercise_duration + show_result_duration) * 1000;
        }

        @Override
        public String toString() {
            return "Race{" +
                    "id=" + id +
                    ", level='" + level + '\'' +
                    ", start_at='" + start_at + '\'' +
                    ", finished_at='" + finished_at + '\'' +
                    ", prepare_duration=" + prepare_duration +
                    ", exercise_duration=" + exercise_duration +
                    ", show_result_duration=" + show_result_duration +
                    ", status='" + status + '\'' +
                    ", url='" + url + '\'' +
                    ", ws_url='" + ws_url + '\'' +
                    ", message_url='" + message_url + '\'' +
                    ", result_url='" + result_url + '\'' +
                    ", timestamp=" + timestamp +
                    ", total_user_count=" + total_user_count +
                    ", failed_user_count=" + failed_user_count +
                    ", reward_score=" + reward_score +
                    ", exercises=" + exercises +
                    ", users=" + users +
                    ", me=" + me +
                    '}';
        }
    }

    public static class Rule {
        public String title;
        public String[] items;
    }

    public static class User {
        public long id;
        public String name;
        public String class_name;
        public String thumbnail;
        public int chances;
        public int watching;
        public boolean is_me;
        @Override
        public boolean equals(Object obj) {
            // Name, chances and the other fields are ignored. A null or non-User argument fails
            // the instanceof check and gives false.
            return obj instanceof User && id == ((User) obj).id;
        }

        @Override
        public String toString() {
            // Prints only id, name and chances, which keeps the user list short inside
            // Race.toString.
            return "(" + id + ", " + name + ", chances=" + chances + ")";
        }
    }

    /**
     * Holds a score, the current user's entry and the list of winners, each of which can carry a
     * reward score.
     */
    public static class Result {
        public int score;
        public Winner me;
        public List<Winner> winners;
    }

    public static class Winner {
        public long id;
        public String name;
        public String class_name;
        public String thumbnail;
        public Reward reward;
    }

    public static class Reward {
        public int score;
    }
}
