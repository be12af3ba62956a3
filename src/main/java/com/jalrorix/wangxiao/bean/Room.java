package com.jalrorix.wangxiao.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教室数据（ws 的 room 消息）。字段名与 JSON 的键一致，只有 cls 对应键 "class"。
 * class/lesson/groups 消息单独更新其中的部分。
 */
public class Room {
    @SerializedName("class")
    public Class cls;
    public Lesson lesson;
    public List<Group> groups;
    public List<User> users;
    /**
     * 各接口地址，如 pk_info、class_score、exercises_review、next_lesson、exercise、survey、
     * reward_task、leave_room、submit_exercise、pause_lesson。
     */
    public Map<String, String> links;

    /**
     * 按 id 线性查找，users 为 null 或没有该 id 时返回 null。
     */
    public User getUser(long id) {
        if (users == null) {
            return null;
        }
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /**
     * 用字符串形式的 id 查找（IM 层给的是字符串），与 String.valueOf(user.id) 比较。
     */
    public User getUser(String id) {
        if (users == null || id == null) {
            return null;
        }
        for (User user : users) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /**
     * 按 id 查找分组，groups 为 null 或没有该 id 时返回 null。
     */
    public Group getGroup(long id) {
        if (groups == null) {
            return null;
        }
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /**
     * 班上的学生：living 为 true 时只要在教室里的，为 false 时全部（班级成员列表给每人标在线/离线）。
     * 按 users 中的顺序返回新列表；users 为 null 时返回 null。
     */
    public List<User> getStudents(boolean living) {
        if (users == null) {
            return null;
        }
        List<User> students = new ArrayList<>();
        for (User user : users) {
            if (user.isStudent() && (user.living || !living)) {
                students.add(user);
            }
        }
        return students;
    }

    @Override
    public String toString() {
        return "Room{" +
                "cls=" + cls +
                ", lesson=" + lesson +
                ", groups=" + groups +
                ", users=" + users +
                ", links=" + links +
                '}';
    }

    public static class Class {
        public long id;
        public String class_name;

        @Override
        public String toString() {
            return "Class{" + "id=" + id + ", class_name='" + class_name + '\'' + '}';
        }
    }

    /**
     * 课程信息，含授课老师（teacher）、助教（instructor）与 AI 助教（AI_instructor）三套资料。
     * *_favorable_good_rate 为十进制数字的字符串（如 "0.98"）。
     */
    public static class Lesson {
        public long id;
        public String lesson_name;

        public long teacher_id;
        public String teacher_name;
        public String teacher_head_img;
        public String teacher_full_body_shot;
        public String teacher_favorable_good_rate;
        public String teacher_introduction;
        public String teacher_sign;

        public long instructor_id;
        public String instructor_name;
        public String instructor_head_img;
        public String instructor_full_body_shot;
        public String instructor_favorable_good_rate;
        public String instructor_introduction;
        public String instructor_sign;

        public long AI_instructor_id;
        public String AI_instructor_name;
        public String AI_instructor_head_img;
        public String AI_instructor_full_body_shot;
        public String AI_instructor_favorable_good_rate;
        public String AI_instructor_introduction;
        public String AI_instructor_sign;

        @Override
        public String toString() {
            return "Lesson{" + "id=" + id + ", lesson_name='" + lesson_name + '\'' + '}';
        }
    }

    /**
     * 战队。user_id_list 为组员 id，与 User.id、User.group 对应。
     */
    public static class Group {
        public long id;
        public String name;
        public String img;
        public String slogan;
        public long score;
        public List<Long> user_id_list;

        @Override
        public String toString() {
            return "Group{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", score=" + score +
                    ", user_id_list=" + user_id_list +
                    '}';
        }
    }

    public static class Contact {
        public String phone;
    }

    public static class FaceDetectState {
        public long focus;
        public long userpresent;
    }

    /**
     * 自然顺序按 id 升序，与 equals 一致，用于给组员排定固定的位置。
     */
    public static class User implements Comparable<User> {
        public static final String ROLE_STUDENT = "学生";
        public static final String ROLE_INSTRUCTOR = "助教";

        public long id;
        public String name;
        public String head_img;
        /**
         * 显示用的角色名：学生为 "学生"，助教为 "助教"，其他如 "老师"。
         */
        public String role;
        /**
         * 是否在教室里。
         */
        public boolean living;
        /**
         * 所在分组的 id（Group.id）。
         */
        public long group;
        public int is_later;
        public List<Contact> contacts;
        public FaceDetectState face_detect_state;

        public int achieve_count;
        public int class_score;
        public long current_score;
        /**
         * 组内排名，从 0 开始，-1 表示未排名。
         */
        public int rank_in_group;
        public int rank_in_class;
        public int correct_exercises_count;
        public int finished_exercises_count;
        public float correct_rate;
        public float exercises_correct_rate;
        public List<Long> exercises_results;

        public int flower_count;
        public int praise_count;
        /**
         * 该用户已点赞的用户 id。
         */
        public List<Long> praise_list;

        public boolean allowed_to_hong_bao;
        public int hong_bao_count;
        public String hong_bao_title;
        public int total_hong_bao_count;

        public boolean isStudent() {
            return ROLE_STUDENT.equals(role);
        }

        public boolean isInstructor() {
            return ROLE_INSTRUCTOR.equals(role);
        }

        /**
         * 只比较 id，所以 contains/indexOf 对同 id 的任何 User 都匹配。
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof User && id == ((User) obj).id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }

        @Override
        public int compareTo(User o) {
            return Long.compare(id, o.id);
        }

        @Override
        public String toString() {
            return "(" + id + ", " + name + ", role=" + role + ", living=" + living + ", group=" + group + ")";
        }
    }
}
