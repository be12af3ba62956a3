package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 课后 PK 结果（room.links 的 pk_info）。groups_results 为两个战队的结果。
 */
public class PkInfo {
    public int my_score;
    public int my_rank_in_group;
    public List<PkResult> groups_results;
}
